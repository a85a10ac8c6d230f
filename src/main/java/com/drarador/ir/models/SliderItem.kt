package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Gson may build this without calling the constructor, so the defaults and non-null types are not
 * guaranteed on parsed items.
 */
data class SliderItem(
    @SerializedName("ID")
    val id: Int,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Image")
    val image: String?,
    @SerializedName("Image2")
    val image2: String?,
    @SerializedName("Link")
    val link: String? = null,
    @SerializedName("bigText")
    val bigText: String? = null,
    @SerializedName("medumText")
    val mediumText: String? = null,
    @SerializedName("smallText")
    val smallText: String? = null,
    @SerializedName("Class")
    val className: String? = null,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("Priority")
    val priority: Int = 0,
    @SerializedName("SliderType")
    val sliderType: SliderType? = null,
    @SerializedName("DsiplayTabloo")
    val displayTabloo: DisplayTabloo? = null
) {
    // Helper to get the first available image
    val displayImage: String?
        get() = if (!image.isNullOrEmpty()) image else if (!image2.isNullOrEmpty()) image2 else null

    fun getFullImageUrl(): String {
        // With no image, this returns an empty string, not a URL.
        val img = displayImage ?: return ""
        
        // Strip a leading 'Content/images/sliders/' part so it is not doubled below
        val cleanImg = if (img.contains("Content/images/sliders/")) {
            // This keeps only the text after the first marker, so "x/Content/images/sliders/a.jpg"
            // becomes "a.jpg".
            img.substringAfter("Content/images/sliders/")
        } else {
            img
        }
        
        // Absolute URLs are kept; other paths resolve against the site root or the sliders folder
        return when {
            // This also matches "https".
            cleanImg.startsWith("http") -> cleanImg
            // "/up/a.jpg" becomes the site root plus "up/a.jpg".
            cleanImg.startsWith("/") -> "https://www.shop.example/${cleanImg.removePrefix("/")}"
            else -> "https://www.shop.example/Content/images/sliders/$cleanImg"
        }
    }
}
