/*
 * Holds one frame size read by Gson, each property bound by @SerializedName to a JSON key, so
 * Kotlin names can change freely but the key strings must match.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Only id and name lack defaults when constructed in Kotlin.
 */
data class FrameSize(
    @SerializedName("ID") val id: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("ShortText") val shortText: String? = null,
    @SerializedName("FullText") val fullText: String? = null,
    @SerializedName("UniqueCode") val uniqueCode: String? = null,
    @SerializedName("Disable") val disable: Boolean = false,
    @SerializedName("Priority") val priority: Float = 0f,
    @SerializedName("PreparationTime") val preparationTime: Int = 0,
    @SerializedName("IsBig") val isBig: Int? = null,
    @SerializedName("Image") val image: String? = null,
    @SerializedName("PrintType") val printType: Int? = null,
    @SerializedName("GiftPrice") val giftPrice: Long = 0
)
