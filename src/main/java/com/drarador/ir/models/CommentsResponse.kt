/*
 * Gson maps a paged comments payload onto this class: total count, page number, page size and that
 * page's reviews.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CommentsResponse(
    @SerializedName("Total") val total: Int,
    @SerializedName("Page") val page: Int,
    @SerializedName("PageSize") val pageSize: Int,
    @SerializedName("Comments") val comments: List<Review>
)
