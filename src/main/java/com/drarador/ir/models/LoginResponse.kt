/*
 * Gson-mapped login reply carrying a result code, a message, the user profile and any errors.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("Result") val result: Int,
    @SerializedName("Message") val message: String?,
    @SerializedName("User") val user: UserProfile?,
    @SerializedName("ExistEmail") val existEmail: Boolean = false,
    @SerializedName("Errors") val errors: List<String>? = null
) {
    /**
     * Only a Result of exactly 1 counts as success.
     */
    val success: Boolean get() = result == 1
}
