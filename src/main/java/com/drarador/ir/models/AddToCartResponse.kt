/*
 * Reads an add-to-cart reply whose keys may come capitalized or lowercase, and derives one success
 * flag.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class AddToCartResponse(
    @SerializedName("Success", alternate = ["success"]) val successVal: Boolean? = null,
    @SerializedName("Result", alternate = ["result"]) val result: Int? = null,
    @SerializedName("ID") val id: Int? = null,
    @SerializedName("TempID") val tempId: String? = null,
    @SerializedName("Quantity") val quantity: Int? = null,
    @SerializedName("Message") val message: String? = null
) {
    /**
     * True when result is 1, the success field is true, or the message contains "is price"; null
     * fields count as false.
     */
    val success: Boolean
        get() = (result == 1) || successVal == true || (message?.contains("is price") == true)
}
