/*
 * Top-level cart reply with an optional success flag and message, the item list and its totals.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CartResponse(
    @SerializedName("Success") val success: Boolean? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Items") val items: List<CartItem> = emptyList(),
    @SerializedName("Totals") val totals: CartTotals
)
