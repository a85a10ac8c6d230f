/*
 * Drives in-app update prompts and popup notifications for the UI through StateFlows.
 * checkAppStatus asks the repository for an update and publishes it: a required one goes to
 * updateState and stops there, and an optional one goes to showOptionalUpdate unless the user
 * blocked that version. It then fetches notifications, filters them into a queue in
 * popupNotifications and calls showNextPopup, which moves the first item into
 * currentPopupNotification. Each dismissCurrentPopup call stores opt-outs in SharedPreferences,
 * can mark the item read in a coroutine, and advances the queue. checkUpdateManual is a
 * user-triggered variant that ignores popup and block settings and reports an up-to-date result as
 * a message.
 */
package com.drarador.ir.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.AppNotificationDto
import com.drarador.ir.models.AppUpdateResponseDto
import com.drarador.ir.repository.AppContentRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppContentViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AppContentRepository()
    private val context = application.applicationContext
    /**
     * These preferences hold the opted-out notification IDs and the blocked optional update
     * version, which persist across sessions, unlike shownPopupIdsInSession.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("app_content_prefs", Context.MODE_PRIVATE)

    private val _updateState = MutableStateFlow<AppUpdateResponseDto?>(null)
    val updateState: StateFlow<AppUpdateResponseDto?> = _updateState.asStateFlow()

    /**
     * Holds the popups still waiting to be shown. showNextPopup takes items from the head, so the
     * popup on screen is no longer in this list.
     */
    private val _popupNotifications = MutableStateFlow<List<AppNotificationDto>>(emptyList())
    val popupNotifications: StateFlow<List<AppNotificationDto>> = _popupNotifications.asStateFlow()

    /**
     * A null value means no popup is showing, so the UI should display popups from this flow, not
     * from the queue.
     */
    private val _currentPopupNotification = MutableStateFlow<AppNotificationDto?>(null)
    val currentPopupNotification: StateFlow<AppNotificationDto?> = _currentPopupNotification.asStateFlow()

    // Setup Optional Update State
    private val _showOptionalUpdate = MutableStateFlow<AppUpdateResponseDto?>(null)
    val showOptionalUpdate: StateFlow<AppUpdateResponseDto?> = _showOptionalUpdate.asStateFlow()

    private val _isCheckingManual = MutableStateFlow(false)
    val isCheckingManual: StateFlow<Boolean> = _isCheckingManual.asStateFlow()

    /**
     * Set only when the manual check finds no update, and the UI clears it with
     * clearManualCheckResult so the message does not reappear.
     */
    private val _manualCheckResult = MutableStateFlow<String?>(null)
    val manualCheckResult: StateFlow<String?> = _manualCheckResult.asStateFlow()

    fun clearManualCheckResult() {
        _manualCheckResult.value = null
    }

    fun checkUpdateManual() {
        viewModelScope.launch {
            _isCheckingManual.value = true
            
            // If the package lookup throws, the fixed fallback code is sent instead so the check
            // still runs.
            val currentVersionCode = try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    pInfo.versionCode
                }
            } catch (e: Exception) {
                40 // Fallback
            }

            val updateRes = repository.checkUpdate(currentVersionCode)
            // Cleared before branching so the loading state ends on every outcome.
            _isCheckingManual.value = false
            
            // A null response is treated the same as no update, so the user still gets the
            // up-to-date message.
            if (updateRes != null && updateRes.hasUpdate) {
                // Unlike checkAppStatus, this ignores showAsPopup and the stored blocked version,
                // so a manual check shows any optional update.
                if (updateRes.isRequired) {
                    _updateState.value = updateRes
                } else {
                    _showOptionalUpdate.value = updateRes
                }
            } else {
                _manualCheckResult.value = "برنامه شما بروز است"
            }
        }
    }

    // IDs already shown as popups in this session
    private val shownPopupIdsInSession = mutableSetOf<Int>()

    /**
     * userIdString is parsed with toIntOrNull, so a null or non-numeric value fetches
     * notifications with a null user ID.
     */
    fun checkAppStatus(userIdString: String?) {
        viewModelScope.launch {
            // Get version code from package manager
            val currentVersionCode = try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    pInfo.versionCode
                }
            } catch (e: Exception) {
                40
            }

            val updateRes = repository.checkUpdate(currentVersionCode)
            if (updateRes != null && updateRes.hasUpdate) {
                if (updateRes.isRequired) {
                    _updateState.value = updateRes
                    // Returning here skips the notification fetch entirely while a required update
                    // is pending.
                    return@launch // Stop execution
                } else if (updateRes.showAsPopup) {
                    // Check if version was permanently blocked
                    val dontShowVersion = prefs.getInt("dont_show_update_version", -1)
                    // If the user blocked version 45, a response with versionCode 45 is suppressed
                    // but 46 is shown. An update with a null versionCode can never be blocked.
                    if (updateRes.versionCode == null || updateRes.versionCode != dontShowVersion) {
                        _showOptionalUpdate.value = updateRes
                    }
                }
            }

            // Fetch Notifications
            val numericUserId = userIdString?.toIntOrNull()
            Log.d("AppContentVM", "Fetching notifications for user: $numericUserId")
            val notifications = repository.fetchNotifications(numericUserId)
            Log.d("AppContentVM", "Total notifications fetched: ${notifications.size}")
            
            val now = Date()
            // Timestamps are read without a zone, so they are parsed as local time. A string in
            // any other format throws and falls through to the catch.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            // Load permanently opted-out notification IDs
            val dontShowNotificationIds = prefs.getStringSet("dont_show_notification_ids", emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()

            // A notification is queued only if it is popup-flagged, active, unread, inside its
            // date window, not yet shown this session and not opted out.
            val filteredPopupNotifications = notifications.filter { dto ->
                val isDateValid = try {
                    val start = dto.startAt?.let { sdf.parse(it) }
                    val end = dto.endAt?.let { sdf.parse(it) }

                    // A null start or end leaves that side of the window open. The bounds
                    // themselves are excluded because after and before are strict.
                    val startValid = start == null || now.after(start)
                    val endValid = end == null || now.before(end)
                    startValid && endValid
                } catch (e: Exception) {
                    // A date that cannot be parsed does not hide the notification.
                    true // Default to valid if parsing fails
                }
                
                val shouldShow = dto.showAsPopup && 
                                 dto.isActive &&
                                 !dto.isRead && 
                                 isDateValid &&
                                 !shownPopupIdsInSession.contains(dto.id) &&
                                 !dontShowNotificationIds.contains(dto.id)
                
                if (dto.showAsPopup) {
                    Log.d("AppContentVM", "Notification ${dto.id} (ShowAsPopup=true): " +
                            "isActive=${dto.isActive}, isRead=${dto.isRead}, " +
                            "isDateValid=$isDateValid, " +
                            "shownInSession=${shownPopupIdsInSession.contains(dto.id)}, " +
                            "optedOut=${dontShowNotificationIds.contains(dto.id)} " +
                            "-> Final shouldShow=$shouldShow")
                }
                
                shouldShow
            }.sortedBy { it.id } // Ordered by id

            Log.d("AppContentVM", "Filtered popup notifications count: ${filteredPopupNotifications.size}")
            // This replaces any earlier queue, so each checkAppStatus call rebuilds it. Items
            // already shown stay out because of the session set.
            _popupNotifications.value = filteredPopupNotifications

            // Trigger display of the first popup in the queue
            showNextPopup()
        }
    }

    /**
     * The item is recorded as shown before it is dropped from the queue, so a later checkAppStatus
     * in this ViewModel's lifetime will not queue it again. An empty queue clears the current
     * popup.
     */
    private fun showNextPopup() {
        val currentQueue = _popupNotifications.value
        if (currentQueue.isNotEmpty()) {
            val next = currentQueue.first()
            _currentPopupNotification.value = next
            shownPopupIdsInSession.add(next.id)
            _popupNotifications.value = currentQueue.drop(1)
        } else {
            _currentPopupNotification.value = null
        }
    }

    /**
     * If no popup is current, the call only advances the queue, which clears it when empty.
     * Opt-outs are saved as strings because SharedPreferences stores string sets, not int sets.
     */
    fun dismissCurrentPopup(userIdString: String?, markAsRead: Boolean, dontShowAgain: Boolean = false) {
        val current = _currentPopupNotification.value
        if (current != null) {
            if (dontShowAgain) {
                // The set is copied before adding, because the instance returned by getStringSet
                // must not be modified in place.
                val currentOptOuts = prefs.getStringSet("dont_show_notification_ids", emptySet())?.toMutableSet() ?: mutableSetOf()
                currentOptOuts.add(current.id.toString())
                prefs.edit().putStringSet("dont_show_notification_ids", currentOptOuts).apply()
            }

            if (markAsRead && userIdString != null) {
                val numericUserId = userIdString.toIntOrNull()
                if (numericUserId != null) {
                    // The read request runs in the background, and the queue advances at once
                    // without waiting for it.
                    viewModelScope.launch {
                        repository.markNotificationRead(current.id, numericUserId)
                    }
                }
            }
        }
        // Proceed to next notification in queue
        showNextPopup()
    }

    /**
     * If versionCode is null, nothing is saved, so the same update can be shown again on the next
     * checkAppStatus. The dialog state is cleared in every case.
     */
    fun dismissOptionalUpdate(dontShowAgain: Boolean = false) {
        val currentUpdate = _showOptionalUpdate.value
        if (currentUpdate != null) {
            val versionCode = currentUpdate.versionCode
            if (versionCode != null) {
                if (dontShowAgain) {
                    prefs.edit().putInt("dont_show_update_version", versionCode).apply()
                }
                // Remember the last shown optional version
                prefs.edit().putInt("last_shown_optional_version", versionCode).apply()
            }
        }
        _showOptionalUpdate.value = null
    }
}
