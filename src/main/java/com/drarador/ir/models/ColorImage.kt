/*
 * Holds one color entry read by Gson and derives display values from it. Each of the two image
 * URLs prefers the URL the server sent and otherwise builds one from the bare file name. Both
 * results go through ImageUtils.getSafeUrl. A normalized name supports comparing names.
 */
package com.drarador.ir.models

import com.drarador.ir.utils.ImageUtils
import com.google.gson.annotations.SerializedName

data class ColorImage(
    @SerializedName("ID")
    val id: Int,
    
    @SerializedName("Name")
    val name: String,
    
    @SerializedName("Image")
    val image: String?,
    
    @SerializedName("Image2")
    val image2: String?,

    @SerializedName("ColorType")
    val colorType: ColorType,

    @SerializedName("ImageUrl")
    val imageUrl: String?,

    @SerializedName("Image2Url")
    val image2Url: String?
) {
    fun getFullImageUrl(): String {
        val primaryUrl = when {
            // The bare folder path "/Content/ColorImages/" counts as no URL because it names no
            // file. For example, that imageUrl together with image "a.jpg" falls through to the
            // fixed host path ending in "a.jpg".
            !imageUrl.isNullOrEmpty() && imageUrl != "/Content/ColorImages/" -> imageUrl
            !image.isNullOrEmpty() -> "https://www.colorshop.example/Content/ColorImages/$image"
            else -> ""
        }
        return ImageUtils.getSafeUrl(primaryUrl)
    }

    /**
     * Applies the same rules as getFullImageUrl to the image2Url and image2 pair.
     */
    fun getFullImage2Url(): String {
        val secondaryUrl = when {
            !image2Url.isNullOrEmpty() && image2Url != "/Content/ColorImages/" -> image2Url
            !image2.isNullOrEmpty() -> "https://www.colorshop.example/Content/ColorImages/$image2"
            else -> ""
        }
        return ImageUtils.getSafeUrl(secondaryUrl)
    }

    /**
     * Folds Arabic letter forms to their Persian ones, strips all whitespace and lowercases. For
     * example, " كاشي 1 " becomes "کاشی1".
     */
    fun getNormalizedName(): String {
        return name.trim()
            .replace('\u064A', '\u06CC') // Arabic Yeh to Farsi Yeh
            .replace('\u0643', '\u06A9') // Arabic Kaf to Keheh
            .replace('\u0626', '\u06CC') // Yeh with Hamza above
            .replace('\u0622', '\u0627') // Alef with Madda above
            .replace('\u0629', '\u0647') // Teh Marbuta
            .replace("\\s+".toRegex(), "")
            .lowercase()
    }
}
