package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * پاسخ جستجوی محصولات
 */
data class ProductSearchResponse(
    @SerializedName("results") val results: List<Product>,
    @SerializedName("pagination") val pagination: PaginationInfo
)
