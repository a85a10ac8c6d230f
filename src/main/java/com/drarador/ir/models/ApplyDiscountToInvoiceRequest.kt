/*
 * Pairs a discount code with the numeric id of an order.
 */
package com.drarador.ir.models

data class ApplyDiscountToInvoiceRequest(
    val orderId: Int,
    val code: String
)
