/*
 * Verification result: a token and an optional user profile.
 */
package com.drarador.ir.models

data class VerifyResponse(
    val token: String,
    val user: UserProfile?
)
