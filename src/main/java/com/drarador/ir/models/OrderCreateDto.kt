/*
 * Order submission payload: user or temporary id, optional coupon, factor state, cart lines and
 * optional total.
 */
package com.drarador.ir.models

data class OrderCreateDto(
    val userId: String?,
    val tempId: String?,
    val couponCode: String?,
    val date: String = "",
    val factorState: Int,
    val carts: List<CartCreateDto>,
    val total: String? = null
)
