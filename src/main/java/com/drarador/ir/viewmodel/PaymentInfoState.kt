package com.drarador.ir.viewmodel

import com.drarador.ir.models.ExportPaymentInfo

// Sealed class representing the UI state for the payment information screen
sealed class PaymentInfoState {
    object Idle : PaymentInfoState()
    object Loading : PaymentInfoState()
    /**
     * Success always holds data; Error holds only a message, never partial data.
     */
    data class Success(val data: ExportPaymentInfo) : PaymentInfoState()
    data class Error(val message: String) : PaymentInfoState()
}
