/*
 * Wraps a discount reply: an optional discount with a numeric result code and a message.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ExportDiscount(
    @SerializedName("Discount") val discount: Discount? = null,
    @SerializedName("Result") val result: Int = 0,
    @SerializedName("Message") val message: String? = null
)
