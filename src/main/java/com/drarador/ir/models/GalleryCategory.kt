/*
 * Holds a gallery category from JSON and builds a display URL from its image field.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class GalleryCategory(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Image") val image: String?,
    @SerializedName("HasChildren") val hasChildren: Boolean
) {
    fun getFullImageUrl(): String {
        return when {
            // A null or empty image falls back to a fixed placeholder icon, so the result is never
            // empty.
            image.isNullOrEmpty() -> "https://img.icons8.com/fluency/240/category.png"
            // Absolute URLs pass through as given.
            image.startsWith("http") -> image
            // Root-relative paths resolve against the site root
            image.startsWith("/") -> "https://www.photoframe.example/".replace("/api/", "") + image.removePrefix("/")
            else -> "https://www.photoframe.example/Content/images/Gallery/$image"
        }
    }
}
