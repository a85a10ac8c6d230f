/*
 * Describes one support event pushed over a socket, read by Gson with camelCase keys first and the
 * listed PascalCase or other spellings accepted as alternates, so either casing fills the same
 * property. Every field is nullable, so a handler must check which ones an event carries.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * messageId and ticketId are strings here, unlike the Int ids of SupportMessage, so matching them
 * needs a conversion.
 */
data class SupportSocketEvent(
    @SerializedName(value = "type", alternate = ["Type"]) val type: String? = null,
    @SerializedName(value = "messageId", alternate = ["MessageId", "id", "ID"]) val messageId: String? = null,
    @SerializedName(value = "ticketId", alternate = ["TicketId"]) val ticketId: String? = null,
    @SerializedName(value = "userId", alternate = ["UserId"]) val userId: Int? = null,
    @SerializedName(value = "userName", alternate = ["UserName"]) val userName: String? = null,
    @SerializedName(value = "text", alternate = ["Text"]) val text: String? = null,
    @SerializedName(value = "isAdmin", alternate = ["IsAdmin"]) val isAdmin: Boolean? = null,
    @SerializedName(value = "status", alternate = ["Status"]) val status: Short? = null,
    @SerializedName(value = "message", alternate = ["Message"]) val message: Message? = null
)
