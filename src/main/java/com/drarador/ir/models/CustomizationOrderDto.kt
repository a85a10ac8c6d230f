/*
 * Holds one customization order as a single data class whose properties Gson maps to and from JSON
 * under the capitalized key names given in each SerializedName annotation. The fields cover the
 * art's size, the chosen frame or lightbox, the passepartout, print, glass, backing and hanger
 * options, along with quantity, images, flags and total price.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, properties that are null are left out of the JSON it writes. When
 * Gson reads JSON into this class, it sets fields reflectively and skips Kotlin's null checks, so
 * a missing key can leave even non-null properties such as orderType or images holding null.
 */
data class CustomizationOrderDto(
    @SerializedName("UserId") val userId: String?,
    @SerializedName("OrderType") val orderType: String,
    @SerializedName("ArtWidth") val artWidth: Int,
    @SerializedName("ArtHeight") val artHeight: Int,
    @SerializedName("SelectedFrameId") val selectedFrameId: Int?,
    @SerializedName("SelectedLightboxId") val selectedLightboxId: Int?,
    @SerializedName("FrameName") val frameName: String?,
    @SerializedName("FrameColor") val frameColor: String?,
    @SerializedName("FrameColorId") val frameColorId: Int?,
    @SerializedName("SizeId") val sizeId: Int?,
    @SerializedName("PassepartoutWidth") val passepartoutWidth: Float,
    @SerializedName("PassepartoutColor") val passepartoutColor: String?,
    @SerializedName("PassepartoutColorHex") val passepartoutColorHex: String?,
    @SerializedName("PrintType") val printType: Int?,
    @SerializedName("PrintingType") val printingType: Int?,
    @SerializedName("ThicknessType") val thicknessType: Int?,
    @SerializedName("Quantity") val quantity: Int,
    @SerializedName("GlassType") val glassType: String?,
    @SerializedName("GlassId") val glassId: Int?,
    @SerializedName("BackingType") val backingType: String?,
    @SerializedName("BackingId") val backingId: Int?,
    @SerializedName("HangerType") val hangerType: String?,
    @SerializedName("HangerId") val hangerId: Int?,
    @SerializedName("ArchiveIds") val archiveIds: List<Int>?,
    @SerializedName("Images") val images: List<String>,
    @SerializedName("IsGift") val isGift: Boolean,
    @SerializedName("IsRetouching") val isRetouching: Boolean,
    @SerializedName("TotalPrice") val totalPrice: Double
)
