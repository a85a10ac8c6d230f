/*
 * Records that one user read one notification, keeping readAt as the server's raw string with no
 * date parsing.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class NotificationReadDto(
    @SerializedName("ID") val id: Int,
    @SerializedName("Notification_ID") val notificationId: Int,
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("ReadAt") val readAt: String
)
