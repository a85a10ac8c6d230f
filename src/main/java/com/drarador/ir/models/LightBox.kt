/*
 * Gson-mapped light box record whose two methods turn stored image paths into absolute URLs on the
 * shop site. The transparent-image URL prefers TransparentImageUrl, then TransparentImage under a
 * transparent subfolder, and falls back to the regular image URL when both are null or empty.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class LightBox(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Property") val property: String? = null,
    @SerializedName("UniqueCode") val uniqueCode: String? = null,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("TransparentImage") val transparentImage: String? = null,
    @SerializedName("TransparentImageUrl") val transparentImageUrl: String? = null,
    @SerializedName("Disable") val disable: Boolean = false,
    @SerializedName("Prices") val prices: List<Price>? = null,
    @SerializedName("Colors") val colors: List<CustomColor>? = null,
    @SerializedName("LightBoxImages") val lightBoxImages: List<LightBoxImage>? = null
) {
    /**
     * Absolute http URLs pass through unchanged, a leading slash resolves against the site root,
     * and a bare file name goes into the LightBoxs image folder; null or empty gives an empty
     * string.
     */
    fun getFullImageUrl(): String {
        if (image.isNullOrEmpty()) return ""
        return when {
            image.startsWith("http") -> image
            image.startsWith("/") -> "https://www.shop.example/".replace("/api/", "") + image.removePrefix("/")
            else -> "https://www.shop.example/Content/images/LightBoxs/$image"
        }
    }

    fun getFullTransparentImageUrl(): String {
        if (!transparentImageUrl.isNullOrEmpty()) {
            return if (transparentImageUrl.startsWith("http")) transparentImageUrl
            else "https://www.shop.example/${transparentImageUrl.removePrefix("/")}"
        }
        
        if (transparentImage.isNullOrEmpty()) return getFullImageUrl()
        return when {
            transparentImage.startsWith("http") -> transparentImage
            else -> {
                val baseUrl = "https://www.shop.example/Content/images/LightBoxs/"
                // The replace turns the folder into LightBoxs/transparent/, so a name like a.png
                // ends up at LightBoxs/transparent/a.png.
                baseUrl.replace("LightBoxs/", "LightBoxs/transparent/", ignoreCase = true) + transparentImage
            }
        }
    }
}
