package com.drarador.ir.utils

/**
 * Whether the device has a network connection.
 */
sealed class ConnectionState {
    object Available : ConnectionState()
    object Unavailable : ConnectionState()
}
