/*
 * Holds a support ticket's fields, with priority defaulting to "Normal" and order and user IDs
 * optional.
 */
package com.drarador.ir.models

data class AddTicketRequest(
    val name: String,
    val phoneNumber: String,
    val subject: String,
    val message: String,
    val date: String,
    val priority: String = "Normal",
    val orderId: Int? = null,
    val userId: String? = null
)
