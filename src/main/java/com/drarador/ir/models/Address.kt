/*
 * Maps a saved delivery address from JSON whose key spelling varies, accepting camel, Pascal and
 * other alternates for each field, and joins the recipient's names for display.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Each field reads its first listed key or any alternate; isDefault also accepts snake-case
 * is_default, and latitude and longitude stay null when absent.
 */
data class Address(
    @SerializedName("id", alternate = ["Id", "ID"])
    val id: Int,
    @SerializedName("title", alternate = ["Title"])
    val title: String,
    @SerializedName("recipientFirstName", alternate = ["RecipientFirstName", "FirstName", "firstName"])
    val recipientFirstName: String,
    @SerializedName("recipientLastName", alternate = ["RecipientLastName", "LastName", "lastName"])
    val recipientLastName: String,
    @SerializedName("phoneNumber", alternate = ["PhoneNumber", "phone"])
    val phoneNumber: String,
    @SerializedName("province", alternate = ["Province"])
    val province: String,
    @SerializedName("city", alternate = ["City"])
    val city: String,
    @SerializedName("fullAddress", alternate = ["FullAddress"])
    val fullAddress: String,
    @SerializedName("postalCode", alternate = ["PostalCode", "zipCode"])
    val postalCode: String,
    @SerializedName("isDefault", alternate = ["IsDefault", "IsDefaultAddress", "is_default"])
    val isDefault: Boolean = false,
    @SerializedName("latitude", alternate = ["Latitude"])
    val latitude: Double? = null,
    @SerializedName("longitude", alternate = ["Longitude"])
    val longitude: Double? = null,
) {
    /**
     * Joins first and last name with one space, so an empty first name leaves a leading space.
     */
    val fullName: String
        get() = "$recipientFirstName $recipientLastName"
}
