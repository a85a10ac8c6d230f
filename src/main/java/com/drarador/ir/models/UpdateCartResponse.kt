/*
 * Gson model of the reply to a cart update: a success flag, the item id and quantity, a Long item
 * sum and the nested totals.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class UpdateCartResponse(
    @SerializedName("Success")
    val success: Boolean,
    
    @SerializedName("ID")
    val id: Int,
    
    @SerializedName("Quantity")
    val quantity: Int,
    
    @SerializedName("ItemSum")
    val itemSum: Long,
    
    @SerializedName("Totals")
    val totals: CartTotals
)
