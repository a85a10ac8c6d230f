package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Service option toggle response
 */
data class UpdateOptionsResponse(
    @SerializedName(value = "Success", alternate = ["success"]) val success: Boolean = false,
    @SerializedName(value = "Message", alternate = ["message"]) val message: String? = null,
    @SerializedName(value = "IsRetouching", alternate = ["isRetouching"]) val isRetouching: Boolean? = null,
    @SerializedName(value = "IsGift", alternate = ["isGift", "IsGIft"]) val isGift: Boolean? = null
)
