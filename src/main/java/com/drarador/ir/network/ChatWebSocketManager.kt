/*
 * Runs one ticket's chat WebSocket. connect fetches the socket URL from the API on an IO
 * coroutine, then opens the socket through OkHttp. Every listener callback is posted to the main
 * thread, which updates the connection flag and the state flow, and shows a toast when a Context
 * exists. Incoming frames go either to the single onEvent listener or, when none is set, to the
 * per-type callbacks. Failures retry up to five times, and outgoing actions are sent as small
 * type-tagged maps serialized with Gson.
 */
package com.drarador.ir.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import com.drarador.ir.models.Message
import com.drarador.ir.models.SupportSocketEvent
import com.drarador.ir.models.WebSocketState
import com.google.gson.JsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One ticket's chat socket. The chat screen's form takes a Context (for toasts) and one callback
 * per frame type; SupportRepository's form takes the user id and gets every frame as a
 * SupportSocketEvent.
 */
class ChatWebSocketManager(
    private val context: Context?,
    private val ticketId: String,
    private val onMessageReceived: (Message) -> Unit,
    private val onMessageDeleted: (String) -> Unit,
    private val onAllMessagesDeleted: () -> Unit,
    private val onMessageUpdated: (Message) -> Unit = {}
) {
    // Stays "0" in the chat screen's form, so sendMessage, deleteMessage and editMessage send "0"
    // unless the secondary constructor set it.
    private var userId: String = "0"
    // Set only by the secondary constructor; when non-null, onMessage skips the per-type callbacks
    // entirely.
    private var onEvent: ((SupportSocketEvent) -> Unit)? = null

    // Passes no Context, so no toasts are shown, and passes no-op per-type callbacks, because
    // every frame goes to onEvent instead.
    constructor(ticketId: String, userId: String, onEvent: (SupportSocketEvent) -> Unit) :
        this(null, ticketId, {}, {}, {}) {
        this.userId = userId
        this.onEvent = onEvent
    }

    // Moves from Idle through Connecting or Reconnecting(n) to Connected, Error or Disconnected;
    // it is written only on the main thread, except the initial write in connect.
    private val _state = MutableStateFlow<WebSocketState>(WebSocketState.Idle)
    val state: StateFlow<WebSocketState> = _state

    private var webSocket: WebSocket? = null
    private val client = RetrofitClient.getSafeOkHttpClient()
    private val gson = RetrofitClient.gson
    private val mainHandler = Handler(Looper.getMainLooper())
    private val TAG = "ChatWebSocket"
    // Counts retries since the last successful open; onOpen resets it to 0.
    private var reconnectAttempt = 0
    // SupervisorJob keeps one failed coroutine from cancelling the scope; disconnect cancels the
    // scope, so a later connect on this instance launches nothing.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Compose state, so UI that reads isConnected recomposes when the socket opens or drops.
    private val isConnectedState = mutableStateOf(false)
    val isConnected: Boolean get() = isConnectedState.value

    fun connect() {
        // Only an already opened socket is skipped; a call while a connection is still opening is
        // not blocked.
        if (isConnected) return

        // Example: after the first failure reconnectAttempt is 1, so the state becomes
        // Reconnecting(1) rather than Connecting.
        _state.value = if (reconnectAttempt > 0) WebSocketState.Reconnecting(reconnectAttempt) else WebSocketState.Connecting
        scope.launch {
            try {
                // The server hands out the WebSocket URL for this ticket
                val response = RetrofitClient.apiService.getWebSocketToken(ticketId)
                val wsUrl = response.url
                Log.d(TAG, "Connecting to WebSocket: $wsUrl")

                val request = Request.Builder()
                    .url(wsUrl)
                    .build()

                // OkHttp calls these methods on its own thread, which is why each one posts its
                // work to mainHandler.
                webSocket = client.newWebSocket(request, object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        Log.d(TAG, "WebSocket Connected")
                        mainHandler.post { 
                            isConnectedState.value = true
                            reconnectAttempt = 0
                            _state.value = WebSocketState.Connected
                            context?.let { Toast.makeText(it, "سوکت متصل شد", Toast.LENGTH_SHORT).show() }
                        }
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        Log.d(TAG, "Received raw message: $text")
                        mainHandler.post {
                            try {
                                val listener = onEvent
                                if (listener != null) {
                                    // The server's "send" is a new message in SupportViewModel's words.
                                    val event = gson.fromJson(text, SupportSocketEvent::class.java)
                                    // The match is case-insensitive, so "SEND" also becomes "new";
                                    // any other type passes through unchanged.
                                    listener(if (event.type.equals("send", true)) event.copy(type = "new") else event)
                                    return@post
                                }
                                // Frames that are not JSON objects, such as arrays or primitives,
                                // fall through and are ignored.
                                val element = gson.fromJson(text, JsonElement::class.java)
                                if (element.isJsonObject) {
                                    val json = element.asJsonObject
                                    
                                    // Accepts either key casing; a frame with neither key gets a
                                    // null type.
                                    val type = if (json.has("type")) json.get("type").asString 
                                               else if (json.has("Type")) json.get("Type").asString 
                                               else null

                                    when {
                                        // Reads as "send" OR (no type AND an id field), so an
                                        // untyped frame carrying MessageId or id is treated as a
                                        // new message.
                                        type.equals("send", true) || 
                                        type == null && (json.has("MessageId") || json.has("id")) -> {
                                            val message = gson.fromJson(text, Message::class.java)
                                            // Messages with null or empty text are dropped
                                            // silently.
                                            if (!message.text.isNullOrEmpty()) onMessageReceived(message)
                                        }
                                        type.equals("delete", true) -> {
                                            // toString plus quote stripping gives the same id text
                                            // for string and numeric JSON: "42" and 42 both yield
                                            // 42.
                                            val messageId = if (json.has("messageId")) { json.get("messageId").toString().replace("\"", "") }
                                                     else if (json.has("MessageId")) { json.get("MessageId").toString().replace("\"", "") }
                                                     else null
                                            if (messageId != null) onMessageDeleted(messageId)
                                        }
                                        type.equals("edit", true) -> {
                                            val editedMessage = gson.fromJson(text, Message::class.java)
                                            if (!editedMessage.text.isNullOrEmpty()) onMessageUpdated(editedMessage)
                                        }
                                        type.equals("clear", true) -> {
                                            onAllMessagesDeleted()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Malformed frames are logged and swallowed, so one bad frame
                                // never closes the socket.
                                Log.e(TAG, "Parsing error for: $text", e)
                            }
                        }
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        val code = response?.code?.toString() ?: "null"
                        Log.e(TAG, "Connection Failed: ${t.message} | Code: $code")
                        mainHandler.post { 
                            isConnectedState.value = false
                            _state.value = WebSocketState.Error(t.message ?: code)
                            context?.let { Toast.makeText(it, "خطا در اتصال سوکت", Toast.LENGTH_SHORT).show() }
                            // A socket failure retries immediately, unlike a token-fetch failure,
                            // which waits first.
                            retryConnection()
                        }
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        Log.d(TAG, "Closed: $reason")
                        // A close does not trigger a retry; only onFailure and a token-fetch error
                        // do.
                        mainHandler.post { 
                            isConnectedState.value = false
                            _state.value = WebSocketState.Disconnected
                            context?.let { Toast.makeText(it, "سوکت قطع شد", Toast.LENGTH_SHORT).show() }
                        }
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get WS token", e)
                // Waits 3 seconds before retrying when the URL request itself failed.
                delay(3000)
                retryConnection()
            }
        }
    }

    private fun retryConnection() {
        // Caps retries at five; after that the state stays Error until connect is called again.
        if (reconnectAttempt < 5) {
            reconnectAttempt++
            Log.d(TAG, "Retrying connection... attempt $reconnectAttempt")
            connect()
        }
    }

    fun sendSocketMessage(text: String, userId: String) {
        val payload = mapOf("type" to "send", "ticketId" to ticketId, "text" to text, "userId" to userId)
        // Does nothing when no socket exists, that is, before the first connect or after
        // disconnect.
        webSocket?.send(gson.toJson(payload))
    }

    fun deleteSocketMessage(messageId: String, userId: String) {
        val payload = mapOf("type" to "delete", "ticketId" to ticketId, "messageId" to messageId, "userId" to userId)
        webSocket?.send(gson.toJson(payload))
    }

    fun deleteAllSocketMessages() {
        // Unlike the other payloads, this one carries no userId.
        val payload = mapOf("type" to "clear", "ticketId" to ticketId)
        webSocket?.send(gson.toJson(payload))
    }

    // These wrappers use the stored userId, while sendSocketMessage and deleteSocketMessage take
    // it from the caller.
    fun sendMessage(text: String) = sendSocketMessage(text, userId)

    fun deleteMessage(messageId: String) = deleteSocketMessage(messageId, userId)

    fun editMessage(messageId: String, text: String) {
        val payload = mapOf("type" to "edit", "ticketId" to ticketId, "messageId" to messageId, "text" to text, "userId" to userId)
        webSocket?.send(gson.toJson(payload))
    }

    fun disconnect() {
        // 1000 is the WebSocket normal-closure code; onClosed may still fire afterwards and post
        // Disconnected again.
        webSocket?.close(1000, "Leaving")
        webSocket = null
        isConnectedState.value = false
        _state.value = WebSocketState.Disconnected
        // This must come last because it also cancels any pending token fetch or delayed retry
        // started by connect.
        scope.cancel()
    }
}
