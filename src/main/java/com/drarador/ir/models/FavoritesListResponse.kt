/*
 * Pairs a result code with favorite entries, defaulting to an empty list when constructed in
 * Kotlin.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class FavoritesListResponse(
    @SerializedName("Result") val result: Int,
    @SerializedName("Favorites") val favorites: List<FavoriteItem> = emptyList()
)
