/*
 * Holds a discount record that Gson maps to and from the JSON keys in each SerializedName.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and omitted keys keep these
 * values. discountType is a plain Int code whose default is ALL's value, 6.
 */
data class Discount(
    @SerializedName("ID") val id: Int = 0,
    @SerializedName("Percent") val percent: Int = 0,
    @SerializedName("Disable") val disable: Boolean = false,
    @SerializedName("LimitUseCount") val limitUseCount: Int = 0,
    @SerializedName("MinPrice") val minPrice: Int = 0,
    @SerializedName("StartDate") val startDate: String? = null,
    @SerializedName("EndDate") val endDate: String? = null,
    @SerializedName("DiscountCode") val discountCode: String? = null,
    @SerializedName("Takhfifan") val takhfifan: Boolean = false,
    @SerializedName("DiscountType") val discountType: Int = DiscountType.ALL.value.toInt(),
    @SerializedName("User_ID") val userId: Int? = null
)
