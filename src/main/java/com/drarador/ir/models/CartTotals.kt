/*
 * Cart-wide aggregates: item count, price sums before and after discount, and the total discount
 * amount.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CartTotals(
    @SerializedName("TotalQuantity") val totalQuantity: Int,
    @SerializedName("TotalSumPrice") val totalSumPrice: Long,
    @SerializedName("TotalSumPriceWithDiscount") val totalSumPriceWithDiscount: Long,
    @SerializedName("TotalDiscount") val totalDiscount: Long
)
