/*
 * Holds a user's account, contact and delivery details decoded from JSON by Gson. Each annotation
 * names the key written on output and lists extra keys accepted on input, so payloads with
 * different casing fill the same property. Province appears twice: as a plain string under the
 * lowercase key and as an object under the capitalised one. Only the display-name helper adds
 * behaviour.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys case-sensitively, so "state" and "State" go to different properties. If a
 * payload carries both a key and one of its alternates, the one appearing later in the JSON wins.
 */
data class UserProfile(
    // Keep original property names but use SerializedName to accept multiple JSON keys.
    @SerializedName(value = "ID", alternate = ["id"]) val id: String,
    @SerializedName(value = "Name", alternate = ["firstName", "FirstName"]) val firstName: String?,
    @SerializedName(value = "Family", alternate = ["lastName", "LastName"]) val lastName: String?,
    @SerializedName(value = "fullName", alternate = ["FullName"]) val fullName: String?,
    @SerializedName(value = "userName", alternate = ["UserName"]) val userName: String?,
    @SerializedName(value = "Mobile", alternate = ["phoneNumber", "PhoneNumber"]) val phoneNumber: String?,
    @SerializedName(value = "phoneNumberConfirmed", alternate = ["PhoneNumberConfirmed"]) val phoneNumberConfirmed: Boolean? = null,
    @SerializedName(value = "Email", alternate = ["email"]) val email: String? = null,
    @SerializedName(value = "emailConfirmed", alternate = ["EmailConfirmed"]) val emailConfirmed: Boolean? = null,
    @SerializedName(value = "Address", alternate = ["address"]) val address: String? = null,
    @SerializedName(value = "Phone", alternate = ["phone"]) val phone: String? = null,
    @SerializedName(value = "city", alternate = ["City"]) val city: String? = null,

    // Provinces / state fields
    @SerializedName(value = "state", alternate = ["Province","province"]) val state: String? = null,
    @SerializedName("State") val provinceObj: ProvinceDto? = null,

    @SerializedName(value = "postalCode", alternate = ["PostalCode", "ZipCode", "zipCode"]) val postalCode: String? = null,
    @SerializedName("NationalCode") val nationalCode: String? = null,
    @SerializedName("Comment") val comment: String? = null,
    @SerializedName("CallMeBeforeSend") val callMeBeforeSend: Boolean? = null,
    @SerializedName("CallMeBeforePrint") val callMeBeforePrint: Boolean? = null,
    @SerializedName("Gift") val gift: Boolean? = null,
    @SerializedName("IsAppointment") val isAppointment: Boolean? = null,
    @SerializedName("State_ID") val stateId: Int? = null,
    @SerializedName("lat") val lat: String? = null,
    @SerializedName("lng") val lng: String? = null,
    @SerializedName(value = "userType", alternate = ["UserType"]) val userType: String? = null,
    @SerializedName(value = "ban", alternate = ["Ban"]) val ban: Boolean? = null,
    @SerializedName(value = "avatarUrl", alternate = ["AvatarUrl"]) val avatarUrl: String? = null,
) {
    // helper to display full name or fallback
    fun getDisplayFullName(): String {
        // Null parts become empty strings, so the space always sits between them. The separate
        // fullName property is never consulted here.
        val combined = (firstName ?: "") + " " + (lastName ?: "")
        // Trimming drops the space left by a missing part, so firstName "Ali" with a null lastName
        // gives "Ali". With both parts null the result is blank, and the fixed fallback label is
        // returned instead.
        return combined.trim().ifEmpty { "کاربر مهمان" }
    }
}
