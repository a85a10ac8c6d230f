/*
 * Category node read by Gson, which accepts several key spellings per field. It carries an
 * optional parent id, a child flag, a visibility flag and any embedded products. fullImageUrl
 * resolves the stored image path into a displayable address.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("ID", alternate = ["id"]) val id: Int,
    @SerializedName("Name", alternate = ["name"]) val name: String,
    @SerializedName("itemCount", alternate = ["ItemCount"]) val itemCount: Int = 0,
    @SerializedName("Image", alternate = ["imageUrl", "ImageUrl", "image"]) val imageUrl: String?,
    @SerializedName("ParentId", alternate = ["parentId"]) val parentId: Int? = null,
    @SerializedName("hasChildren", alternate = ["HasChildren"]) val hasChildren: Boolean = false,
    @SerializedName("ShowInApi", alternate = ["showInApi", "show_in_api"]) val showInApi: Boolean = false,
    @SerializedName("Products", alternate = ["products"]) val products: List<Product>? = null
) {
    /**
     * A null or empty path gives a fixed icon, "/c.png" becomes the store root plus "c.png", and a
     * bare "c.png" goes under the Categories image folder.
     */
    val fullImageUrl: String get() = when {
        imageUrl.isNullOrEmpty() -> "https://img.icons8.com/fluency/240/category.png"
        imageUrl.startsWith("http") -> imageUrl
        imageUrl.startsWith("/") -> "https://www.store.example/" + imageUrl.removePrefix("/")
        else -> "https://www.store.example/Content/images/Categories/$imageUrl"
    }
}
