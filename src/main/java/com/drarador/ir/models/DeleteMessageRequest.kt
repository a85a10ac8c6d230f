/*
 * Request body naming the message to delete and its user; adminId defaults to 0.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class DeleteMessageRequest(
    @SerializedName("Message_ID") val messageId: Int,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Admin_ID") val adminId: Int = 0
)
