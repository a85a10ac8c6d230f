/*
 * Holds one gallery image from JSON, linked to its category by categoryId, and builds a full URL
 * from its picture field.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class GalleryImage(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("ShortText") val shortText: String?,
    @SerializedName("Alt") val alt: String?,
    @SerializedName("Picture") val picture: String?,
    @SerializedName("Category_ID") val categoryId: Int
) {
    fun getFullImageUrl(): String {
        return when {
            // Unlike GalleryCategory, a missing picture yields an empty string rather than a
            // placeholder, so callers must check for it.
            picture.isNullOrEmpty() -> ""
            picture.startsWith("http") -> picture
            // Root-relative paths resolve against the site root
            picture.startsWith("/") -> "https://www.photoframe.example/".replace("/api/", "") + picture.removePrefix("/")
            else -> "https://www.photoframe.example/Content/images/images/$picture"
        }
    }
}
