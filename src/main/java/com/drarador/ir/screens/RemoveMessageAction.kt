/*
 * Removes a message from the shown list at once, then launches its server deletion on the given
 * scope without waiting.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.Message
import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveMessageAction(
    private val message: Message,
    private val scope: CoroutineScope,
    private val messages: MutableState<List<Message>>,
    private val wsManager: ChatWebSocketManager,
    private val authViewModel: AuthViewModel,
    private val ticketId: String,
) : () -> Unit {
    override fun invoke() {
        val msgId = message.id
        // Drops every entry equal to this message; nothing puts it back if the deletion fails.
        messages.value = messages.value.filter { it != message }
        // Without an id there is nothing to delete remotely.
        if (!msgId.isNullOrEmpty()) {
            scope.launch {
                DeleteMessageAction(wsManager, msgId, authViewModel, ticketId).invoke()
            }
        }
    }
}
