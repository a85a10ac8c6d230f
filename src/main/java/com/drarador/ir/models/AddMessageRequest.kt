package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * A ticket message sent over REST; time is "yyyy-MM-dd HH:mm:ss".
 */
data class AddMessageRequest(
    @SerializedName("text") val text: String,
    @SerializedName("user") val user: String,
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("time") val time: String,
    @SerializedName("userId") val userId: String
)
