/*
 * Gson-mapped chat message whose alternate names let one class read several key spellings, such as
 * text from Message or MessageHtml.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName(value = "id", alternate = ["Id", "messageId", "MessageId"]) val id: String? = null,
    @SerializedName(value = "text", alternate = ["message", "Message", "Text", "messageHtml", "MessageHtml"]) val text: String,
    @SerializedName(value = "isFromAdmin", alternate = ["IsFromAdmin"]) val isFromAdmin: Boolean,
    @SerializedName(value = "time", alternate = ["Time", "date", "Date"]) val time: String
) {
    /**
     * Always the inverse of isFromAdmin.
     */
    val isFromUser: Boolean
        get() = !isFromAdmin
}
