/*
 * Request body that posts a text message to a ticket; adminId is 0 unless the caller sets it.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("Ticket_ID") val ticketId: Int,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Admin_ID") val adminId: Int = 0,
    @SerializedName("Text") val text: String
)
