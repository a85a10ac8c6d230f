/*
 * Fetches a user's notifications and stores how many are not yet read in a Compose int state.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableIntState
import com.drarador.ir.network.RetrofitClient

suspend fun countUnreadNotifications(
    userId: String,
    unreadNotificationsCount: MutableIntState,
) {
    // Errors keep the previous count.
    try {
        unreadNotificationsCount.intValue =
            RetrofitClient.apiService.getNotifications(userId)
                .count { !it.isRead }
    } catch (e: Exception) {
    }
}
