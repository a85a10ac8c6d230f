/*
 * Wraps ApiService calls for notifications, read receipts and update checks, and turns any
 * exception into a fallback value (empty list, false or null) after logging it. The service
 * defaults to RetrofitClient's shared instance but can be passed in through the constructor.
 * Update checks try a POST first and fall back to a second endpoint.
 */
package com.drarador.ir.repository

import android.util.Log
import com.drarador.ir.models.AppNotificationDto
import com.drarador.ir.models.AppPlatform
import com.drarador.ir.models.AppUpdateRequestDto
import com.drarador.ir.models.AppUpdateResponseDto
import com.drarador.ir.models.MarkNotificationReadBody
import com.drarador.ir.network.ApiService
import com.drarador.ir.network.RetrofitClient

class AppContentRepository(
    private val apiService: ApiService = RetrofitClient.apiService
) {

    suspend fun fetchNotifications(userId: Int?): List<AppNotificationDto> {
        return try {
            // A null userId is passed to the service unchanged.
            apiService.getAppNotifications(userId)
        } catch (e: Exception) {
            Log.e("AppContentRepository", "Error fetching notifications: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun markNotificationRead(notificationId: Int, userId: Int): Boolean {
        return try {
            val response = apiService.markNotificationRead(
                MarkNotificationReadBody(
                    notificationId,
                    userId
                )
            )
            // A non-2xx response returns false without logging; only thrown exceptions are logged.
            response.isSuccessful
        } catch (e: Exception) {
            Log.e("AppContentRepository", "Error marking notification read: ${e.message}", e)
            false
        }
    }

    suspend fun checkUpdate(versionCode: Int): AppUpdateResponseDto? {
        return try {
            apiService.checkUpdatePost(
                AppUpdateRequestDto(
                    AppPlatform.ANDROID,
                    versionCode
                )
            )
        } catch (e: Exception) {
            // If the POST request fails, try the other update endpoint; only the first error is logged
            try {
                // Any exception here, including one from the toInt conversion, ends in null.
                apiService.checkUpdate(AppPlatform.ANDROID.value.toInt(), versionCode)
            } catch (_: Exception) {
                // This logs the POST's exception e, not the fallback's.
                Log.e("AppContentRepository", "Error checking update: ${e.message}", e)
                null
            }
        }
    }
}
