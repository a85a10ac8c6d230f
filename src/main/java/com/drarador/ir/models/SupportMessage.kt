/*
 * Holds one message of a support ticket, mapped by Gson from the server's capitalized JSON keys
 * such as ID and SupportTicket_ID into Kotlin properties.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * isAdmin separates an admin reply from a user's, and sentAt stays the raw server string, so
 * callers do any date parsing.
 */
data class SupportMessage(
    @SerializedName("ID") val id: Int,
    @SerializedName("SupportTicket_ID") val ticketId: Int,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Text") val text: String,
    @SerializedName("IsAdmin") val isAdmin: Boolean,
    @SerializedName("IsRead") val isRead: Boolean = false,
    @SerializedName("SentAt") val sentAt: String,
    @SerializedName("UserName") val userName: String? = null
)
