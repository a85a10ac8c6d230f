/*
 * Describes a support request as idle, loading, succeeded with data, or failed with a message.
 */
package com.drarador.ir.viewmodel

sealed class SupportState<out T> {
    object Idle : SupportState<Nothing>()
    object Loading : SupportState<Nothing>()
    data class Success<out T>(val data: T) : SupportState<T>()
    data class Error(val message: String) : SupportState<Nothing>()
}
