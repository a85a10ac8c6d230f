/*
 * Holds a product review for Gson to write as JSON under the capitalized keys set by each
 * SerializedName.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Rating is sent as a string, not a number.
 */
data class AddReviewRequest(
    @SerializedName("Product_ID") val productId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("Phone") val phone: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("Description") val description: String,
    @SerializedName("Rating") val rating: String
)
