/*
 * Result of placing an order: success flag, order id, optional message and totals.
 */
package com.drarador.ir.models

data class OrderResponse(
    val success: Boolean,
    val orderId: Int,
    val message: String? = null,
    val totals: com.drarador.ir.models.CartTotals? = null
)
