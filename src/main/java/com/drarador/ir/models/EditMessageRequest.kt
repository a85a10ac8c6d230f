/*
 * Carries a message-edit request body. adminId defaults to 0 when not given.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class EditMessageRequest(
    @SerializedName("Message_ID") val messageId: Int,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Admin_ID") val adminId: Int = 0,
    @SerializedName("Text") val text: String
)
