/*
 * Portfolio or magazine entry read from JSON with capitalized keys, which can resolve its image to
 * a full URL.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class PortfolioItem(
    @SerializedName("ID")
    val id: Int,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("ShortText")
    val shortText: String?,
    @SerializedName("FullText")
    val fullText: String?,
    @SerializedName("Image")
    val image: String?,
    @SerializedName("Link")
    val link: String?
) {
    /**
     * Both resolvers keep absolute "http" URLs and return empty when there is no image; they
     * differ only in the folder prefixed, portfolios here and pages below.
     */
    fun getFullPortfolioImageUrl(): String {
        if (image.isNullOrEmpty()) return ""
        return if (image.startsWith("http")) image
        else "https://www.shop.example/Content/images/portfolios/$image"
    }

    fun getFullMagazineImageUrl(): String {
        if (image.isNullOrEmpty()) return ""
        return if (image.startsWith("http")) image
        else "https://www.shop.example/Content/images/pages/$image"
    }
}
