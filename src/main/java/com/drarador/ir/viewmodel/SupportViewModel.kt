/*
 * Holds the support screens' state as StateFlows: the ticket list, the open ticket with its
 * messages, the socket status, ticket creation, and one shared result for send, edit and delete
 * actions. Opening a chat runs loadMessages, then the repository fetch, then connectToChatSocket,
 * whose state collector starts a 3-second polling loop when the socket connects, drops or errors,
 * and also runs a sync on connect. Socket events patch the current message list in place, while
 * syncMessages replaces it with the server's copy when ids, texts or read flags differ. Once
 * loadTickets succeeds, the ticket list is refreshed every 15 seconds until stopTicketsPolling.
 * The Job fields and lastUserId are shared between these paths, and onCleared tears the chat
 * connection down.
 */
package com.drarador.ir.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.CreateTicketRequest
import com.drarador.ir.models.DeleteMessageRequest
import com.drarador.ir.models.DeleteTicketRequest
import com.drarador.ir.models.EditMessageRequest
import com.drarador.ir.models.SendMessageRequest
import com.drarador.ir.models.SupportMessage
import com.drarador.ir.models.SupportSocketEvent
import com.drarador.ir.models.SupportTicketDto
import com.drarador.ir.models.SupportTicketStatus
import com.drarador.ir.models.WebSocketState
import com.drarador.ir.repository.SupportRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The repository defaults to a new SupportRepository, so a factory is needed only to supply a
 * different one.
 */
class SupportViewModel(
    private val repository: SupportRepository = SupportRepository()
) : ViewModel() {

    private var lastTicketId: Int? = null

    /**
     * Fallback userId for socket messages that arrive without one and are not from an admin.
     * connectToChatSocket sets it.
     */
    private var lastUserId: Int? = null

    /**
     * The chat polling loop. At most one runs, because startPolling checks isActive; stopPolling
     * cancels it and clears the field.
     */
    private var pollingJob: Job? = null

    /**
     * The ticket-list refresh loop, started by startTicketsPolling and cancelled by
     * stopTicketsPolling.
     */
    private var ticketsPollingJob: Job? = null

    /**
     * Collector of the repository's socket state flow. Cancelling it stops socket state changes
     * from restarting polling.
     */
    private var wsStateJob: Job? = null

    private val _ticketsState = MutableStateFlow<SupportState<List<SupportTicketDto>>>(SupportState.Idle)
    val ticketsState: StateFlow<SupportState<List<SupportTicketDto>>> = _ticketsState.asStateFlow()

    /**
     * Success holds the open ticket paired with its messages in display order. Socket events and
     * syncMessages both rewrite it.
     */
    private val _messagesState = MutableStateFlow<SupportState<Pair<SupportTicketDto, List<SupportMessage>>>>(SupportState.Idle)
    val messagesState: StateFlow<SupportState<Pair<SupportTicketDto, List<SupportMessage>>>> = _messagesState.asStateFlow()

    private val _wsState = MutableStateFlow<WebSocketState>(WebSocketState.Idle)
    val wsState: StateFlow<WebSocketState> = _wsState.asStateFlow()

    /**
     * Carries the new ticket's id on success and keeps it until resetCreateTicketState sets Idle.
     */
    private val _createTicketState = MutableStateFlow<SupportState<Int>>(SupportState.Idle)
    val createTicketState: StateFlow<SupportState<Int>> = _createTicketState.asStateFlow()

    // Separate state for actions (edit, delete, send)
    private val _actionState = MutableStateFlow<SupportState<String>>(SupportState.Idle)
    /**
     * One flow serves every action, so a later action's Loading overwrites an earlier action's
     * Error.
     */
    val actionState: StateFlow<SupportState<String>> = _actionState.asStateFlow()

    /**
     * adminId defaults to 0 and is passed to every sync and poll for this chat.
     */
    fun connectToChatSocket(ticketId: Int, userId: Int, adminId: Int = 0) {
        // A loop left from another ticket would keep syncing that ticket into this chat; so would the
        // old socket's state collector, which restarts polling when the old socket closes.
        wsStateJob?.cancel()
        stopPolling()
        lastTicketId = ticketId
        lastUserId = userId
        // connectWebSocket may return null. The safe calls then skip collection, wsStateJob
        // becomes null and no polling starts here; loadMessages still starts polling itself.
        wsStateJob = repository.connectWebSocket(ticketId, userId, onEvent = { event ->
            handleSocketEvent(ticketId, event)
        })?.onEach { wsState ->
            _wsState.value = wsState
            // Because startPolling returns while a loop is active, repeated Connected or
            // Reconnecting states do not stack loops. The extra sync on Connected fetches the list
            // at once instead of waiting 3 seconds.
            if (wsState is WebSocketState.Connected) {
                startPolling(ticketId, userId, adminId)
                syncMessages(ticketId, userId, adminId)
            } else if (wsState is WebSocketState.Disconnected || wsState is WebSocketState.Error || wsState is WebSocketState.Reconnecting) {
                // If websocket fails, polling will naturally take over as a fallback
                startPolling(ticketId, userId, adminId)
            }
        }?.launchIn(viewModelScope)
    }

    private fun handleSocketEvent(ticketId: Int, event: SupportSocketEvent) {
        viewModelScope.launch {
            // Events are ignored until messages have loaded into Success, for example while
            // Loading or after an Error.
            val currentData = (_messagesState.value as? SupportState.Success)?.data ?: return@launch
            val (ticket, currentMessages) = currentData
            
            // The type is lower-cased, so "MessageDeleted" and "messagedeleted" take the same
            // branch. Unknown types match no branch and change nothing.
            when (event.type?.lowercase()) {
                "delete", "messagedeleted" -> {
                    val targetId = event.messageId ?: return@launch
                    // Ids are compared as strings: the event's id is a string, and each message id
                    // is converted with toString(). For example, a delete event for "42" removes
                    // message 42.
                    val updated = currentMessages.filter { it.id.toString() != targetId }
                    _messagesState.value = SupportState.Success(ticket to updated)
                }
                "edit", "messageupdated" -> {
                    // The id and text come from the top-level fields first, then from the nested
                    // message. If either is missing, the edit is dropped.
                    val targetId = event.messageId ?: event.message?.id ?: return@launch
                    val newText = event.text ?: event.message?.text ?: return@launch
                    val updated = currentMessages.map { 
                        if (it.id.toString() == targetId) it.copy(text = newText) else it 
                    }
                    _messagesState.value = SupportState.Success(ticket to updated)
                }
                "statuschanged" -> {
                    val newStatus = event.status ?: return@launch
                    // The match is on each entry's value. A status with no matching entry keeps
                    // the current status instead of failing.
                    val updatedTicket = ticket.copy(status = SupportTicketStatus.entries.find { it.value == newStatus } ?: ticket.status)
                    _messagesState.value = SupportState.Success(updatedTicket to currentMessages)
                }
                "ticketdeleted" -> {
                    // This replaces the whole chat with Error, so later socket events are ignored
                    // until a load or sync sets Success again.
                    _messagesState.value = SupportState.Error("این تیکت حذف شده است")
                }
                "new", "message", null -> {
                    // A missing type is handled as a new message. Without text, nothing is added.
                    val newText = event.text ?: event.message?.text ?: return@launch
                    // With no id from either source, a number taken from a random UUID's hash is
                    // used as the id string.
                    val newId = event.messageId ?: event.message?.id ?: abs(UUID.randomUUID().hashCode()).toString()
                    
                    // A message counts as already present when its id or its exact text matches
                    // any existing one. So a message already added by syncMessages is not appended
                    // again, and a new message whose text equals an earlier one is also skipped.
                    val exists = currentMessages.any { it.id.toString() == newId || it.text == newText }
                    if (exists) return@launch
                    
                    // Without an admin flag from either source, the message is treated as coming
                    // from the admin.
                    val isAdmin = event.isAdmin ?: event.message?.isFromAdmin ?: true
                    // sentAt is the device's local time of receipt in HH:mm, not a server time.
                    // The next syncMessages that finds a difference replaces the whole list with
                    // the server's.
                    val time = SimpleDateFormat("HH:mm", Locale.US).format(Date())
                    
                    // A non-numeric id string also falls back to a random hash value. When the
                    // event has no userId, user messages get lastUserId (or 0) and admin messages
                    // get 0.
                    val newMsg = SupportMessage(
                        id = newId.toIntOrNull() ?: abs(UUID.randomUUID().hashCode()),
                        ticketId = event.ticketId?.toIntOrNull() ?: ticketId,
                        userId = event.userId ?: (if (!isAdmin) (lastUserId ?: 0) else 0),
                        text = newText,
                        isAdmin = isAdmin,
                        sentAt = time,
                        userName = event.userName ?: (if (isAdmin) "پشتیبان" else null)
                    )
                    // The new message is appended at the end, so the list keeps arrival order.
                    _messagesState.value = SupportState.Success(ticket to (currentMessages + newMsg))
                }
            }
        }
    }

    private fun startPolling(ticketId: Int, userId: Int, adminId: Int = 0) {
        // Only one chat polling loop runs. Later calls return at once, so the loop keeps the ids
        // it started with; loadMessages and connectToChatSocket stop it first for a new ticket.
        if (pollingJob?.isActive == true) return
        // The loop runs in viewModelScope, so it also ends when the ViewModel is cleared.
        pollingJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first poll runs 3 seconds after the start. Callers
                // that need data at once call syncMessages themselves.
                delay(3000) // Poll every 3 seconds as a safety net
                syncMessages(ticketId, userId, adminId)
            }
        }
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * Fire-and-forget: it launches its own coroutine and returns at once, so callers cannot wait
     * for the refreshed list.
     */
    private fun syncMessages(ticketId: Int, userId: Int, adminId: Int = 0) {
        viewModelScope.launch {
            try {
                val response = repository.getMessages(ticketId, userId, adminId)
                // A failed or ticket-less response leaves the current state as it is, including
                // Loading or Error.
                if (response.isSuccess && response.ticket != null) {
                    // Content check to avoid unnecessary UI updates
                    val currentData = (_messagesState.value as? SupportState.Success)?.data
                    // The list counts as changed when nothing is loaded yet, the counts differ, or
                    // any pair at the same position differs in id, text or read flag. For example,
                    // five local and five server messages where only the third has isRead flipped
                    // gives true. Other fields such as sentAt are not compared, so a change to the
                    // ticket alone, such as its status, does not update the state.
                    val hasChanged = currentData == null || 
                        currentData.second.size != (response.messages?.size ?: 0) ||
                        !currentData.second.zip(response.messages ?: emptyList()).all { (a, b) -> a.id == b.id && a.text == b.text && a.isRead == b.isRead }

                    if (hasChanged) {
                        _messagesState.value = SupportState.Success(response.ticket to (response.messages ?: emptyList()))
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, and the state keeps its last value.
                Log.e("SupportVM", "Sync failed", e)
            }
        }
    }

    /**
     * Guarded like startPolling, so a running loop keeps the userId and adminId it started with.
     */
    fun startTicketsPolling(userId: Int, adminId: Int = 0) {
        if (ticketsPollingJob?.isActive == true) return
        ticketsPollingJob = viewModelScope.launch {
            // The refresh runs before the delay, so the first reload happens at once.
            while (isActive) {
                // Background refresh without Loading state
                loadTicketsSilently(userId, adminId)
                delay(15000) // Poll every 15 seconds
            }
        }
    }

    fun stopTicketsPolling() {
        ticketsPollingJob?.cancel()
        ticketsPollingJob = null
    }

    /**
     * Unlike loadTickets, it never sets Loading or Error. A failed refresh leaves the shown list
     * in place, and a null ticket list is skipped rather than shown as empty.
     */
    private suspend fun loadTicketsSilently(userId: Int, adminId: Int = 0) {
        try {
            val response = repository.getTickets(userId, adminId)
            if (response.isSuccess && response.tickets != null) {
                _ticketsState.value = SupportState.Success(response.tickets)
            }
        } catch (e: Exception) {
            // Silently fail background refresh
        }
    }

    /**
     * Sets Loading, then Success or Error. A success with null tickets shows an empty list, and
     * only a success starts background polling.
     */
    fun loadTickets(userId: Int, adminId: Int = 0) {
        viewModelScope.launch {
            _ticketsState.value = SupportState.Loading
            try {
                Log.d("SupportVM", "Requesting tickets: userId=$userId, adminId=$adminId")
                val response = repository.getTickets(userId, adminId)
                if (response.isSuccess) {
                    Log.d("SupportVM", "Success! Tickets count: ${response.tickets?.size ?: 0}")
                    _ticketsState.value = SupportState.Success(response.tickets ?: emptyList())
                    // startTicketsPolling returns if a loop is already running, so repeated loads
                    // do not add loops. Its first pass fetches the list again right away.
                    startTicketsPolling(userId, adminId)
                } else {
                    val errorMsg = response.message ?: "خطا در دریافت اطلاعات از سرور"
                    Log.e("SupportVM", "Server error: $errorMsg")
                    _ticketsState.value = SupportState.Error(errorMsg)
                }
            } catch (e: Exception) {
                Log.e("SupportVM", "Crash in loadTickets: ${e.message}", e)
                _ticketsState.value = SupportState.Error("خطای سیستمی: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Stopping the old loop first keeps it from syncing another ticket into this chat while it
     * loads.
     */
    fun loadMessages(ticketId: Int, userId: Int, adminId: Int = 0) {
        stopPolling()
        viewModelScope.launch {
            _messagesState.value = SupportState.Loading
            try {
                val response = repository.getMessages(ticketId, userId, adminId)
                if (response.isSuccess && response.ticket != null) {
                    // connectToChatSocket calls stopPolling, so the startPolling call after it is
                    // what guarantees a loop even when no socket state arrives. A later Connected
                    // state then finds that loop active.
                    _messagesState.value = SupportState.Success(
                        Pair(response.ticket, response.messages ?: emptyList())
                    )
                    // Connect Socket
                    connectToChatSocket(ticketId, userId, adminId)
                    // Start polling fallback
                    startPolling(ticketId, userId, adminId)
                } else {
                    _messagesState.value = SupportState.Error(response.message ?: "خطا در دریافت پیام‌ها")
                }
            } catch (e: Exception) {
                Log.e("SupportVM", "loadMessages failed", e)
                _messagesState.value = SupportState.Error("خطا در دریافت اطلاعات: ${e.localizedMessage}")
            }
        }
    }

    fun sendMessage(ticketId: Int, userId: Int, text: String, adminId: Int = 0) {
        // Blank text is dropped without touching actionState.
        if (text.isBlank()) return
        viewModelScope.launch {
            _actionState.value = SupportState.Loading
            try {
                val response = repository.sendApiMessage(
                    SendMessageRequest(ticketId = ticketId, userId = userId, adminId = adminId, text = text)
                )
                if (response.isSuccess) {
                    // Idle signals success, because actionState carries no success value for
                    // sends.
                    _actionState.value = SupportState.Idle
                    // Force a sync to get the message from the server without waiting for WS/Polling
                    syncMessages(ticketId, userId, adminId)
                } else {
                    _actionState.value = SupportState.Error(response.message ?: "خطا در ارسال پیام")
                }
            } catch (e: Exception) {
                _actionState.value = SupportState.Error("عدم موفقیت در ارسال")
            }
        }
    }

    fun deleteMessage(ticketId: Int, userId: Int, messageId: Int, adminId: Int = 0) {
        viewModelScope.launch {
            _actionState.value = SupportState.Loading
            try {
                val response = repository.deleteApiMessage(
                    DeleteMessageRequest(messageId = messageId, userId = userId, adminId = adminId)
                )
                if (response.isSuccess) {
                    // syncMessages only launches a coroutine, so Idle is set before the refreshed
                    // list arrives.
                    syncMessages(ticketId, userId, adminId)
                    _actionState.value = SupportState.Idle
                } else {
                    _actionState.value = SupportState.Error(response.message ?: "خطا در حذف پیام")
                }
            } catch (e: Exception) {
                _actionState.value = SupportState.Error("خطا در حذف پیام")
            }
        }
    }

    fun editMessage(ticketId: Int, userId: Int, messageId: Int, newText: String, adminId: Int = 0) {
        viewModelScope.launch {
            _actionState.value = SupportState.Loading
            try {
                val response = repository.editApiMessage(
                    EditMessageRequest(messageId = messageId, userId = userId, adminId = adminId, text = newText)
                )
                if (response.isSuccess) {
                    // As in deleteMessage, Idle is set before the refresh completes.
                    syncMessages(ticketId, userId, adminId)
                    _actionState.value = SupportState.Idle
                } else {
                    _actionState.value = SupportState.Error(response.message ?: "خطا در ویرایش پیام")
                }
            } catch (e: Exception) {
                _actionState.value = SupportState.Error("خطا در ویرایش پیام")
            }
        }
    }

    fun deleteTicket(ticketId: Int, userId: Int, adminId: Int = 0) {
        viewModelScope.launch {
            _actionState.value = SupportState.Loading
            try {
                val response = repository.deleteTicket(
                    DeleteTicketRequest(ticketId = ticketId, userId = userId, adminId = adminId)
                )
                if (response.isSuccess) {
                    // loadTickets shows Loading on the ticket list while it reloads; Idle is set
                    // here without waiting for it.
                    loadTickets(userId, adminId)
                    _actionState.value = SupportState.Idle
                } else {
                    _actionState.value = SupportState.Error(response.message ?: "خطا در حذف تیکت")
                }
            } catch (e: Exception) {
                _actionState.value = SupportState.Error("خطا در انجام عملیات")
            }
        }
    }

    fun markAsRead(ticketId: Int, userId: Int) {
        viewModelScope.launch {
            // Failures are ignored and no state changes, so the UI gets no confirmation either
            // way.
            try { repository.markRead(ticketId, userId) } catch (_: Exception) {}
        }
    }

    fun createTicket(userId: Int, subject: String, text: String, priority: Short, factorId: Int?) {
        viewModelScope.launch {
            _createTicketState.value = SupportState.Loading
            try {
                val response = repository.createTicket(
                    CreateTicketRequest(userId = userId, subject = subject, text = text, priority = priority, factorId = factorId)
                )
                // A success without a ticket id is shown as an error.
                if (response.isSuccess && response.ticketId != null) {
                    _createTicketState.value = SupportState.Success(response.ticketId)
                } else {
                    _createTicketState.value = SupportState.Error(response.message ?: "خطا در ایجاد تیکت")
                }
            } catch (e: Exception) {
                _createTicketState.value = SupportState.Error("خطا در برقراری ارتباط با سرور")
            }
        }
    }

    fun resetCreateTicketState() {
        _createTicketState.value = SupportState.Idle
    }

    /**
     * The collector is cancelled before the socket is closed, so the closing socket's Disconnected
     * state cannot restart polling. wsState is then reset to Idle.
     */
    fun disconnectFromChatSocket() {
        wsStateJob?.cancel()
        stopPolling()
        repository.disconnectWebSocket()
        _wsState.value = WebSocketState.Idle
    }

    /**
     * viewModelScope is cancelled as well, which also ends the ticket-list loop.
     */
    override fun onCleared() {
        super.onCleared()
        disconnectFromChatSocket()
    }
}
