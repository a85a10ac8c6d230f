/*
 * Gson-mapped image entry linked to its parent light box through the LightBox_ID field.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class LightBoxImage(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Image") val image: String,
    @SerializedName("LightBox_ID") val lightBoxId: Int
)
