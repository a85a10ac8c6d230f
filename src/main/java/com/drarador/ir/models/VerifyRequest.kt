/*
 * Pairs a phone number with a code submitted for verification.
 */
package com.drarador.ir.models

data class VerifyRequest(
    val phoneNumber: String,
    val code: String
)
