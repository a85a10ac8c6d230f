/*
 * Wraps a support API reply whose payload sits in whichever field the call fills, with T typing
 * the Tickets or Ticket payload.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class SupportResponse<T>(
    @SerializedName("Result") val result: Int,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Tickets") val tickets: T? = null,
    @SerializedName("Ticket") val ticket: T? = null,
    @SerializedName("Messages") val messages: List<SupportMessage>? = null,
    @SerializedName("Ticket_ID") val ticketId: Int? = null,
    @SerializedName("Message_ID") val messageId: Int? = null,
    @SerializedName("SentAt") val sentAt: String? = null,
    @SerializedName("IsAdmin") val isAdmin: Boolean = false
) {
    /**
     * Success only when Result is exactly 1, and every other value counts as failure.
     */
    val isSuccess: Boolean get() = result == 1
}
