/*
 * Holds the product-details payload that Gson builds from capitalized JSON keys: one required
 * product, with its prices, colors, reviews, related products, images and category hierarchy, plus
 * page, page size and related-count values.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Built directly in Kotlin, every list left out starts empty and paging starts at page 1 with size
 * 40.
 */
data class ProductDetailsResponse(
    @SerializedName("Product")           val product: Product,
    @SerializedName("Prices")            val prices: List<Price> = emptyList(),
    @SerializedName("Colors")            val colors: List<CustomColor> = emptyList(),
    @SerializedName("Comments")          val comments: List<Review> = emptyList(),
    @SerializedName("RelatedProducts")   val relatedProducts: List<Product> = emptyList(),
    @SerializedName("Images")            val images: List<ProductImage> = emptyList(),
    @SerializedName("CategoryHierarchy") val categoryHierarchy: List<Category> = emptyList(),
    @SerializedName("Page")              val page: Int = 1,
    @SerializedName("PageSize")          val pageSize: Int = 40,
    @SerializedName("TotalRelated")      val totalRelated: Int = 0
)
