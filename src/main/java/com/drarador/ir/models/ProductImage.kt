/*
 * Describes one product image decoded by Gson, tied to its product through Product_ID; only Name
 * may be null.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ProductImage(
    @SerializedName("ID")         val id: Int,
    @SerializedName("Name")       val name: String? = null,
    @SerializedName("Image")      val image: String,
    @SerializedName("Product_ID") val productId: Int
)
