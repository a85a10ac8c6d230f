/*
 * Carries one image record from the server; name, picture and imageUrl may each be null, while id
 * and categoryId are non-null ints.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class RandomImageInfo(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("Picture") val picture: String?,
    @SerializedName("ImageUrl") val imageUrl: String?,
    @SerializedName("Category_ID") val categoryId: Int
)
