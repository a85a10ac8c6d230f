/*
 * Calls the loader only when the connection state is Available and an error message is set;
 * otherwise it does nothing.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.utils.ConnectionState

suspend fun retryWhenAvailable(
    state: ConnectionState,
    errorMessage: MutableState<String?>,
    loadData: suspend () -> Unit,
) {
    if (state == ConnectionState.Available && errorMessage.value != null) {
        loadData()
    }
}
