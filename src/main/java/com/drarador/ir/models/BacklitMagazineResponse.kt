/*
 * Gson-mapped page of portfolio items, with total count, page number and page size.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class BacklitMagazineResponse(
    @SerializedName("Total") val total: Int,
    @SerializedName("Page") val page: Int,
    @SerializedName("PageSize") val pageSize: Int,
    @SerializedName("Items") val items: List<PortfolioItem>
)
