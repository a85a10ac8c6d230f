package com.drarador.ir.models

import com.drarador.ir.utils.ImageUtils
import com.google.gson.annotations.SerializedName

data class MainImageCategory(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("CategoryImage") val categoryImage: String?,
    @SerializedName("Priority") val priority: Int,
    @SerializedName("RandomImage") val randomImage: RandomImageInfo?
) {
    fun getFullImageUrl(): String {
        // از RandomImage تصویر را می‌گیریم، اگر نبود از CategoryImage استفاده می‌کنیم
        val imgPath = randomImage?.imageUrl ?: categoryImage
        // The literal text "null" is treated like a missing path, and both fall back to a generic
        // icon.
        if (imgPath.isNullOrEmpty() || imgPath == "null") return "https://img.icons8.com/fluency/240/category.png"

        val url = when {
            imgPath.startsWith("http") -> imgPath
            imgPath.startsWith("/") -> "https://www.photo-store.example/".removeSuffix("/") + imgPath
            else -> "https://www.photo-store.example/Content/images/images/${imgPath}"
        }
        return ImageUtils.getSafeUrl(url)
    }

    /**
     * image keeps the raw path, so no base URL or fallback icon is applied here.
     */
    fun toGalleryCategory(): GalleryCategory = GalleryCategory(
        id = id,
        name = name,
        image = randomImage?.imageUrl ?: categoryImage,
        hasChildren = true
    )
}
