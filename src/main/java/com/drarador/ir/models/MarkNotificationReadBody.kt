/*
 * Request body pairing a notification ID with a user ID for Gson.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class MarkNotificationReadBody(
    @SerializedName("NotificationID") val notificationId: Int,
    @SerializedName("UserID") val userId: Int
)
