/*
 * Holds the fields of one support ticket as plain strings; trackingCode and orderId stay null when
 * absent.
 */
package com.drarador.ir.models

data class SupportTicket(
    val id: String,
    val subject: String,
    val lastMessage: String,
    val name: String,
    val phoneNumber: String,
    val status: String,
    val date: String,
    val priority: String,
    val trackingCode: String? = null,
    val orderId: String? = null
)
