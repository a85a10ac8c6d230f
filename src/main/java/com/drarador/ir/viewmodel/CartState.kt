/*
 * Closed set of basket request states; success carries the whole BasketResponse, error only a
 * message string.
 */
package com.drarador.ir.viewmodel

import com.drarador.ir.models.BasketResponse

sealed class CartState {
    object Idle    : CartState()
    object Loading : CartState()
    data class Success(val data: BasketResponse) : CartState()
    data class Error(val message: String)        : CartState()
}
