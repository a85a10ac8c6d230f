/*
 * Describes one page of products under a nullable category, with SerializedName binding
 * capitalised JSON keys; the page, page size and total are non-nullable integers.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class HomeCategoryProductsResponse(
    @SerializedName("Category")
    val category: Category?,
    @SerializedName("Products")
    val products: List<Product>,
    @SerializedName("Page")
    val page: Int,
    @SerializedName("PageSize")
    val pageSize: Int,
    @SerializedName("Total")
    val total: Int
)
