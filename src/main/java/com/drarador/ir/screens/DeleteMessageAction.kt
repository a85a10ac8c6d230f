/*
 * Deletes one chat message over the WebSocket, then through the REST API; any exception ends the
 * attempt silently.
 */
package com.drarador.ir.screens

import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel

internal class DeleteMessageAction(
    private val wsManager: ChatWebSocketManager,
    private val msgId: String,
    private val authViewModel: AuthViewModel,
    private val ticketId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val id = authViewModel.currentUser?.id ?: "0"
            wsManager.deleteSocketMessage(msgId, id)
            // Runs only if the socket call returned normally; its response is not checked.
            RetrofitClient.apiService.deleteMessage(ticketId, msgId)
        } catch (_: Exception) {}
    }
}
