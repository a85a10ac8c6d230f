/*
 * Holds the server's reply to a quantity change, read from JSON by Gson key names.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class UpdateQuantityResponse(
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Quantity") val quantity: Int? = null
)
