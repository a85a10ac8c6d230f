package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.AddMessageRequest
import com.drarador.ir.models.Message
import com.drarador.ir.network.ChatWebSocketManager
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.viewmodel.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class SendMessageAction(
    private val wsManager: ChatWebSocketManager,
    private val authViewModel: AuthViewModel,
    private val ticketId: String,
    private val isSending: MutableState<Boolean>,
    private val newMessage: MutableState<String>,
    private val messages: MutableState<List<Message>>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val textToSend = newMessage.value
        var shownCopy: Message? = null
        try {
            isSending.value = true
            // The input is cleared before sending; if sending fails, the text goes back into it.
            newMessage.value = ""

            // Send over the WebSocket and show a local copy right away
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            // One Date feeds both formats, so the shown time and the server timestamp agree.
            val now = Date()
            val currentTime = sdf.format(now)
            val id = authViewModel.currentUser?.id ?: "0"
            wsManager.sendSocketMessage(textToSend, id)
            val tempMessage = Message(text = textToSend, isFromAdmin = false, time = currentTime)
            // Only add if there is no message with same text and time already
            if (!messages.value.any { it.text == tempMessage.text && it.time == tempMessage.time }) {
                // Matching is by text and minute, so sending "hi" twice at 14:05 shows one local
                // copy.
                messages.value = messages.value + tempMessage
                shownCopy = tempMessage
            }
            // A fixed locale keeps the server timestamp's format independent of device settings.
            val fullSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val fullDateTime = fullSdf.format(now)
            val fullName = authViewModel.currentUser?.fullName ?: ""
            val phoneNumber = authViewModel.currentUser?.phoneNumber ?: ""
            val userId = authViewModel.currentUser?.id ?: "0"
            val addRequest = AddMessageRequest(
                text = textToSend,
                user = fullName,
                phoneNumber = phoneNumber,
                time = fullDateTime,
                userId = userId
            )
            // A status other than 2xx fails the send like an exception; the sound plays only on
            // success.
            check(RetrofitClient.apiService.sendTicketMessage(ticketId, addRequest).isSuccessful)
            // پخش صدای ارسال
            playSendSound()
        } catch (e: Exception) {
            // The message was not sent: its local copy goes and its text is back in the input.
            shownCopy?.let { messages.value = messages.value - it }
            newMessage.value = textToSend
        } finally {
            // Runs after success, error or cancellation, so the sending flag is always reset.
            isSending.value = false
        }
    }
}
