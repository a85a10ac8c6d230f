/*
 * Models a promo code from JSON, where description is read from "occasion" or "description" and
 * expiryDate from "expiresAt" or "expiryDate".
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Only code is required; the percentage and the fixed amount are separate nullable fields.
 */
data class PromoCodeDto(
    val id: Int? = null,
    val code: String,
    @SerializedName(value = "occasion", alternate = ["description"]) val description: String? = null,
    @SerializedName("discountPercentage") val discountPercent: Int? = null,
    val discountAmount: Long? = null,
    val isActive: Boolean? = null,
    val productName: String? = null,
    @SerializedName(value = "expiresAt", alternate = ["expiryDate"]) val expiryDate: String? = null,
)
