/*
 * Gson request body holding edited user data, with two flags that default to false when omitted.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class EditUserRequest(
    @SerializedName("user")
    val user: UserEditDto,

    @SerializedName("isGoogleLogin")
    val isGoogleLogin: Boolean = false,

    @SerializedName("IsPrefactor")
    val isPrefactor: Boolean = false,
)
