/*
 * Gson-mapped favorite entry linking a favorite ID to a product, which may be null.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class FavoriteItem(
    @SerializedName("FavoriteID") val favoriteId: Int,
    @SerializedName("ProductID") val productId: Int,
    @SerializedName("Product") val product: Product?
)
