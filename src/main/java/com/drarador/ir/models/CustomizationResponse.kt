package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Either key may carry the order id. Read finalOrderId, which prefers 'OrderID' when both are
 * present.
 */
data class CustomizationResponse(
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("OrderID") val orderId: Int? = null,
    // Same id under the alternate key spelling 'OrderId'
    @SerializedName("OrderId") val orderIdLower: Int? = null
) {
    // Smart Getter to find the ID regardless of case
    val finalOrderId: Int?
        get() = orderId ?: orderIdLower
}
