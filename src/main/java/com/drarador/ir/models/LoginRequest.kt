/*
 * Gson-serialised login body where Google login and RndCode are optional, and Address defaults to
 * the string 40.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("Email") val email: String,
    @SerializedName("Password") val password: String,
    @SerializedName("isGoogleLogin") val isGoogleLogin: Boolean = false,
    @SerializedName("Address") val address: String = "40",
    @SerializedName("RndCode") val rndCode: Int? = null
)
