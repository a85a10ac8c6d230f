/*
 * Holds one recipient address read from JSON with Gson, and accepts camelCase, PascalCase and a
 * few other key names.
 */
package com.drarador.ir.models

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and
 * OrderAddress() builds an address with every field null. Alternates such as zipCode or phone are
 * only read, never written. latitude and longitude are nullable, so any code that uses them has to
 * handle an address without coordinates.
 */
data class OrderAddress(
    @com.google.gson.annotations.SerializedName(value = "id", alternate = ["Id"])
    val id: Int? = null,
    @com.google.gson.annotations.SerializedName(value = "title", alternate = ["Title"])
    val title: String? = null,
    @com.google.gson.annotations.SerializedName(value = "recipientFirstName", alternate = ["RecipientFirstName", "FirstName", "firstName"])
    val recipientFirstName: String? = null,
    @com.google.gson.annotations.SerializedName(value = "recipientLastName", alternate = ["RecipientLastName", "LastName", "lastName"])
    val recipientLastName: String? = null,
    @com.google.gson.annotations.SerializedName(value = "phoneNumber", alternate = ["PhoneNumber", "phone"])
    val phoneNumber: String? = null,
    @com.google.gson.annotations.SerializedName(value = "province", alternate = ["Province"])
    val province: String? = null,
    @com.google.gson.annotations.SerializedName(value = "city", alternate = ["City"])
    val city: String? = null,
    @com.google.gson.annotations.SerializedName(value = "fullAddress", alternate = ["FullAddress"])
    val fullAddress: String? = null,
    @com.google.gson.annotations.SerializedName(value = "postalCode", alternate = ["PostalCode", "zipCode"])
    val postalCode: String? = null,
    @com.google.gson.annotations.SerializedName(value = "latitude", alternate = ["Latitude"])
    val latitude: Double? = null,
    @com.google.gson.annotations.SerializedName(value = "longitude", alternate = ["Longitude"])
    val longitude: Double? = null
)
