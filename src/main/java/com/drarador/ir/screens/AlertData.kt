package com.drarador.ir.screens

import com.drarador.ir.components.SweetAlertType

/**
 * Data class for alert state management
 */
data class AlertData(
    val title: String,
    val text: String,
    val type: SweetAlertType,
    val confirmButtonText: String = "باشه",
    val dismissButtonText: String? = null,
    val onConfirm: (() -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null,
    val confirmButtonWeight: Float = 1f,
    val dismissButtonWeight: Float = 1f
)
