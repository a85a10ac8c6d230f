/*
 * Clears a ticket's chat over the WebSocket and then the REST API, emptying the shown list only on
 * a 2xx response.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.Message
import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.network.RetrofitClient

internal class DeleteTicketMessagesAction(
    private val wsManager: ChatWebSocketManager,
    private val ticketId: String,
    private val messages: MutableState<List<Message>>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            // If this throws, the REST call is skipped and the list stays as it was.
            wsManager.deleteAllSocketMessages()
            val response = RetrofitClient.apiService.deleteTicketMessages(ticketId)
            if (response.isSuccessful) {
                messages.value = emptyList()
            }
        } catch (_: Exception) {}
    }
}
