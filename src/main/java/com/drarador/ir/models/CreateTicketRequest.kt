/*
 * Request body for opening a support ticket, sent with the server's field names; factorId is null
 * unless a factor is linked.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CreateTicketRequest(
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Subject") val subject: String,
    @SerializedName("Text") val text: String,
    @SerializedName("Priority") val priority: Short,
    @SerializedName("Factor_ID") val factorId: Int? = null
)
