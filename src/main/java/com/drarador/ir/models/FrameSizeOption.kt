/*
 * Holds one priced frame size option mapped by Gson from the JSON keys in @SerializedName.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Base and final prices each have a Pasparto variant; all four are Long and default to 0.
 */
data class FrameSizeOption(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("PrintType") val printType: Int? = null,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("Price") val price: Long = 0,
    @SerializedName("PricePasparto") val pricePasparto: Long = 0,
    @SerializedName("FinalPrice") val finalPrice: Long = 0,
    @SerializedName("FinalPricePasparto") val finalPricePasparto: Long = 0,
    @SerializedName("PriceID") val priceId: Int = 0,
    @SerializedName("Quantity") val quantity: Int = 0
)
