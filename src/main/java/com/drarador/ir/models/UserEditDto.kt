/*
 * Carries a user's editable profile and delivery preferences as one JSON object, with each Kotlin
 * property bound by Gson to the key named in its SerializedName annotation.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Keys must match the JSON exactly, including mixed forms such as State_ID and lowercase lat and
 * lng, which travel as strings; defaults like IsActive true and the false flags apply when the
 * object is built through its Kotlin constructor.
 */
data class UserEditDto(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("Family") val family: String?,
    @SerializedName("Mobile") val mobile: String?,
    @SerializedName("Address") val address: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("PostalCode") val postalCode: String?,
    @SerializedName("Comment") val comment: String? = null,
    @SerializedName("NationalCode") val nationalCode: String? = null,
    @SerializedName("CallMeBeforeSend") val callMeBeforeSend: Boolean = false,
    @SerializedName("CallMeBeforePrint") val callMeBeforePrint: Boolean = false,
    @SerializedName("Gift") val gift: Boolean = false,
    @SerializedName("IsActive") val isActive: Boolean = true,
    @SerializedName("IsAppointment") val isAppointment: Boolean = false,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("Email") val email: String?,
    @SerializedName("Password") val password: String?,
    @SerializedName("State_ID") val stateId: Int? = null,
    @SerializedName("lat") val lat: String? = null,
    @SerializedName("lng") val lng: String? = null,
    @SerializedName("DateToReceive") val dateToReceive: String? = null,
    @SerializedName("TimeType") val timeType: TimeType? = null
)
