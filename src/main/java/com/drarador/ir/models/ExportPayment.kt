/*
 * Holds a payment reply for one user: a success flag plus an optional message, tracking code and
 * gateway URL.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ExportPayment(
    @SerializedName("User_ID") val userId: Int,
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Tracking_Code") val trackingCode: String? = null,
    @SerializedName("URLGateWay") val urlGateway: String? = null
)
