package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Support ticket information
 */
data class SupportTicketDto(
    @SerializedName("ID") val id: Int,
    @SerializedName("Subject") val subject: String,
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("CreatorUser_ID") val creatorUserId: Int,
    @SerializedName("CreatorName") val creatorName: String? = null,
    @SerializedName("Status") val status: SupportTicketStatus,
    @SerializedName("Priority") val priority: SupportTicketPriority,
    @SerializedName("CreatedAt") val createdAt: String,
    @SerializedName("UpdatedAt") val updatedAt: String,
    @SerializedName("Unread") val unreadCount: Int = 0,
    @SerializedName("Factor_ID") val factorId: Int? = null
)
