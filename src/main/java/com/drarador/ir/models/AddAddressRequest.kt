package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * The body of addAddress and updateAddress. Its JSON names are those that Address reads back.
 */
data class AddAddressRequest(
    @SerializedName("title") val addressTitle: String,
    @SerializedName("recipientFirstName") val firstName: String,
    @SerializedName("recipientLastName") val lastName: String,
    @SerializedName("fullName") val fullName: String,
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("province") val province: String,
    @SerializedName("city") val city: String,
    @SerializedName("fullAddress") val addressDetail: String,
    @SerializedName("postalCode") val postalCode: String,
    @SerializedName("isDefault") val isDefault: Boolean,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("userId") val userId: String?
)
