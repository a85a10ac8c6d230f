/*
 * Manages support tickets over two channels: a single live chat socket for one ticket, and suspend
 * REST calls through the API service. The repository keeps at most one ChatWebSocketManager.
 * Calling connectWebSocket closes and replaces any earlier one, and the send, edit and delete
 * socket calls do nothing until a socket is connected. Each REST wrapper catches any exception and
 * returns a SupportResponse with status 0 instead of throwing, so callers check the response
 * rather than catching errors.
 */
package com.drarador.ir.repository

import android.util.Log
import com.drarador.ir.models.CreateTicketRequest
import com.drarador.ir.models.DeleteMessageRequest
import com.drarador.ir.models.DeleteTicketRequest
import com.drarador.ir.models.EditMessageRequest
import com.drarador.ir.models.SendMessageRequest
import com.drarador.ir.models.SupportResponse
import com.drarador.ir.models.SupportSocketEvent
import com.drarador.ir.models.SupportTicketDto
import com.drarador.ir.models.WebSocketState
import com.drarador.ir.network.ApiService
import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.flow.StateFlow

/**
 * The default argument uses the shared Retrofit service; tests or callers can pass another
 * ApiService.
 */
class SupportRepository(private val apiService: ApiService = RetrofitClient.apiService) {

    /**
     * Holds the only live socket; it is null before the first connect and after
     * disconnectWebSocket.
     */
    private var webSocketManager: ChatWebSocketManager? = null

    fun connectWebSocket(ticketId: Int, userId: Int, onEvent: (SupportSocketEvent) -> Unit): StateFlow<WebSocketState>? {
        // The old socket is disconnected before being replaced, so switching tickets never leaves
        // two sockets feeding events to callbacks.
        webSocketManager?.disconnect()
        webSocketManager = ChatWebSocketManager(ticketId.toString(), userId.toString(), onEvent)
        webSocketManager?.connect()
        // Callers observe connection progress through this flow; a new flow is returned on every
        // reconnect.
        return webSocketManager?.state
    }

    fun disconnectWebSocket() {
        webSocketManager?.disconnect()
        webSocketManager = null
    }

    /**
     * When no socket is connected, the safe call drops the text without any error.
     */
    fun sendWebSocketMessage(text: String) {
        webSocketManager?.sendMessage(text)
    }

    fun deleteWebSocketMessage(messageId: String) {
        webSocketManager?.deleteMessage(messageId)
    }

    fun editWebSocketMessage(messageId: String, text: String) {
        webSocketManager?.editMessage(messageId, text)
    }

    /**
     * Unlike getMessages, adminId is passed through unchanged, so the default 0 reaches the API as
     * 0.
     */
    suspend fun getTickets(userId: Int, adminId: Int = 0): SupportResponse<List<SupportTicketDto>> {
        return try {
            apiService.getSupportTickets(userId, adminId)
        } catch (e: Exception) {
            Log.e("SupportRepo", "getTickets failed", e)
            // On failure the status is 0 and the message is a user-facing error text followed by
            // the exception's localized message.
            SupportResponse(0, "خطا در برقراری ارتباط: ${e.localizedMessage}")
        }
    }

    suspend fun getMessages(ticketId: Int, userId: Int, adminId: Int = 0): SupportResponse<SupportTicketDto> {
        return try {
            // An admin id of 0 means "no admin" and is sent as null
            apiService.getSupportMessages(ticketId, userId, adminId.takeIf { it != 0 })
        } catch (e: Exception) {
            Log.e("SupportRepo", "getMessages failed", e)
            SupportResponse(0, "خطا در دریافت پیام‌ها: ${e.localizedMessage}")
        }
    }

    /**
     * The response type is star-projected because the payload is unused here, and the fallback is
     * built as SupportResponse<Any>.
     */
    suspend fun createTicket(request: CreateTicketRequest): SupportResponse<*> {
        return try {
            apiService.createSupportTicket(request)
        } catch (e: Exception) {
            Log.e("SupportRepo", "createTicket failed", e)
            SupportResponse<Any>(0, "خطا در ایجاد تیکت: ${e.localizedMessage}")
        }
    }

    suspend fun sendApiMessage(request: SendMessageRequest): SupportResponse<*> {
        return try {
            apiService.sendSupportMessage(request)
        } catch (e: Exception) {
            Log.e("SupportRepo", "sendApiMessage failed", e)
            SupportResponse<Any>(0, "خطا در ارسال پیام: ${e.localizedMessage}")
        }
    }

    suspend fun editApiMessage(request: EditMessageRequest): SupportResponse<*> {
        return try {
            apiService.editSupportMessage(request)
        } catch (e: Exception) {
            Log.e("SupportRepo", "editApiMessage failed", e)
            SupportResponse<Any>(0, "خطا در ویرایش پیام: ${e.localizedMessage}")
        }
    }

    suspend fun deleteApiMessage(request: DeleteMessageRequest): SupportResponse<*> {
        return try {
            apiService.deleteSupportMessage(request)
        } catch (e: Exception) {
            Log.e("SupportRepo", "deleteApiMessage failed", e)
            SupportResponse<Any>(0, "خطا در حذف پیام: ${e.localizedMessage}")
        }
    }

    suspend fun deleteTicket(request: DeleteTicketRequest): SupportResponse<*> {
        return try {
            apiService.deleteSupportTicket(request)
        } catch (e: Exception) {
            Log.e("SupportRepo", "deleteTicket failed", e)
            SupportResponse<Any>(0, "خطا در حذف تیکت: ${e.localizedMessage}")
        }
    }

    /**
     * Errors are swallowed without logging and return status 0 with no message.
     */
    suspend fun markRead(ticketId: Int, userId: Int): SupportResponse<*> {
        return try {
            apiService.markSupportTicketRead(ticketId, userId)
        } catch (e: Exception) {
            SupportResponse<Any>(0)
        }
    }

    /**
     * This overload returns true only when the HTTP status is 2xx and false on any exception.
     */
    suspend fun deleteTicket(ticketId: Int): Boolean {
        return try {
            apiService.deleteTicket(ticketId.toString()).isSuccessful
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Both ids are sent as strings; the result is the HTTP success flag, or false on any
     * exception.
     */
    suspend fun deleteApiMessage(ticketId: Int, messageId: Int): Boolean {
        return try {
            apiService.deleteMessage(ticketId.toString(), messageId.toString()).isSuccessful
        } catch (e: Exception) {
            false
        }
    }

}
