/*
 * Closed set of authentication states: idle, waiting, a success or error message, or verification
 * carrying a token and an optional user profile.
 */
package com.drarador.ir.viewmodel

import com.drarador.ir.models.UserProfile

sealed class AuthState {
    object Idle    : AuthState()
    object Loading : AuthState()   // منتظر جواب سرور
    data class Success(val message: String) : AuthState()
    data class Error(val message: String)   : AuthState()
    data class Verified(val token: String,
                        val user: UserProfile? = null) : AuthState()
}
