/*
 * Holds a user's payment totals parsed by Gson, where the alternate names let each field be read
 * from differently cased or named JSON keys. The start date arrives untyped and is turned into an
 * Int through startDateDays.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ExportPaymentInfo(
    @SerializedName("User_ID") val userId: Int,
    @SerializedName(value = "DiscountPrice", alternate = ["discountPrice", "discountprice"]) val discountPrice: Long,
    @SerializedName(value = "PricePay", alternate = ["pricepay", "AllPrice", "pricePay"]) val pricePay: Long,
    @SerializedName(value = "ValueAdded", alternate = ["valueadded", "valueAdded"]) val valueAdded: Long,
    @SerializedName(value = "DeliveryPrice", alternate = ["deliveryPrice"]) val deliveryPrice: Long,
    @SerializedName(value = "SumPrice", alternate = ["PriceBeforeDiscount", "sumPrice", "sumprice"]) val sumPrice: Long,
    @SerializedName(value = "GiftPrice", alternate = ["giftprice", "giftPrice"]) val giftPrice: Long,
    @SerializedName(value = "RetuchPrice", alternate = ["retouchPrice", "retuchprice"]) val retouchPrice: Long,
    @SerializedName(value = "StartDate", alternate = ["startDate", "startdate", "Start_Date", "start_date"]) val startDate: Any? = null
) {
    /**
     * Computed on every read rather than stored. A number is truncated to Int, and a numeric
     * string is parsed as a double and then truncated, so "12.7" gives 12. Null or unparsable
     * input gives 0.
     */
    val startDateDays: Int
        get() {
            return when (startDate) {
                is Number -> startDate.toInt()
                is String -> startDate.toDoubleOrNull()?.toInt() ?: startDate.toIntOrNull() ?: 0
                else -> 0
            }
        }
}
