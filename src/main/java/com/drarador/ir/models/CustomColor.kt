/*
 * Holds a color option parsed by Gson, and fullImageUrl derives a displayable image address from
 * the raw imageUrl or returns null.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

// رنگ سفارشی
data class CustomColor(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("IsDisable") val isDisable: Boolean = false,
    @SerializedName("Frame_ID") val frameId: Int? = null,
    @SerializedName("LightBox_ID") val lightBoxId: Int? = null,
    @SerializedName("Product_ID") val productId: Int? = null,
    @SerializedName("ColorType") val colorType: ColorType = ColorType.FRAME_COLOR,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("ImageUrl") val imageUrl: String? = null
) {
    val fullImageUrl: String?
        get() {
            // Null, empty, or a path ending in /Colors/ with no file name gives null.
            if (imageUrl.isNullOrEmpty() || imageUrl.endsWith("/Colors/")) return null
            if (imageUrl.startsWith("http")) return imageUrl
            if (imageUrl.startsWith("/")) {
                val baseUrl = "https://www.shop.example/".replace("/api/", "")
                val path = imageUrl.removePrefix("/")
                return "$baseUrl$path"
            }
            // Other relative forms, such as "Colors/a.png", get no URL.
            return null
        }
}
