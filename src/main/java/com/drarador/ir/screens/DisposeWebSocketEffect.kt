package com.drarador.ir.screens

import androidx.compose.runtime.DisposableEffectResult
import com.drarador.ir.network.ChatWebSocketManager

/**
 * Disconnects the WebSocket when the effect leaves the composition.
 */
internal class DisposeWebSocketEffect(
    private val wsManager: ChatWebSocketManager,
) : DisposableEffectResult {
    override fun dispose() {
        // Compose calls this when the effect leaves or its keys change.
        wsManager.disconnect()
    }
}
