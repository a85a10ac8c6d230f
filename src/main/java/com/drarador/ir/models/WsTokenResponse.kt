/*
 * Carries a token and a socket URL; the chat socket manager connects to the url.
 */
package com.drarador.ir.models

data class WsTokenResponse(
    val token: String,
    val url: String
)
