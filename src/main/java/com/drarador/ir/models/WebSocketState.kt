/*
 * WebSocket connection states, where Reconnecting carries the attempt count, Error carries a
 * message and the rest carry no data.
 */
package com.drarador.ir.models

sealed class WebSocketState {
    object Idle : WebSocketState()
    object Connecting : WebSocketState()
    object Connected : WebSocketState()
    object Disconnected : WebSocketState()
    data class Reconnecting(val attempt: Int) : WebSocketState()
    data class Error(val message: String) : WebSocketState()
}
