/*
 * Holds one menu category entry that Gson reads from PascalCase JSON keys; optional fields fall
 * back to null or zero, and the image URL is built on demand from the image field.
 */
package com.drarador.ir.models

import com.drarador.ir.utils.ImageUtils
import com.google.gson.annotations.SerializedName

/**
 * مدل منو (دسته‌بندی‌های محصولات و خدمات)
 */
data class Menu(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Link") val link: String? = null,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("Priority") val priority: Int = 0,
    @SerializedName("isShopping") val isShopping: Boolean = false,
    @SerializedName("ParentId") val parentId: Int? = null,
    @SerializedName("MenuType") val menuType: Int = 0,
    @SerializedName("DisplayType") val displayType: Int = 0
) {
    /**
     * Empty or null image gives an empty string, a value starting with "http" (which includes
     * "https") is used unchanged, and any other value is appended to the store's menu image path;
     * every result then passes through ImageUtils.getSafeUrl.
     */
    fun getFullImageUrl(): String {
        val raw = when {
            image.isNullOrEmpty() -> ""
            image.startsWith("http") -> image
            else -> "https://www.storefront.example/Content/images/Menus/$image"
        }
        return ImageUtils.getSafeUrl(raw)
    }
}
