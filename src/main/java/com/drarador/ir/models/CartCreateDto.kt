/*
 * Describes one cart item to create, which Gson serializes under the capitalised or mixed-case
 * keys named in its annotations.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Only quantity lacks a default, so a caller sets just the fields that apply. Every other field
 * falls back to zero, false or null, except isAdd, which defaults to true.
 */
data class CartCreateDto(
    @SerializedName("PrintType") val printType: Int = 0,
    @SerializedName("Thickness") val thickness: Int = 0,
    @SerializedName("Quantity") val quantity: Int,
    @SerializedName("SizeID") val sizeId: Int = 0,
    @SerializedName("FrameID") val frameId: Int = 0,
    @SerializedName("Panel") val panel: Int = 0,
    @SerializedName("ImageID") val imageId: Int = 0,
    @SerializedName("IsRetouching") val isRetouching: Boolean = false,
    @SerializedName("UserID") val userId: Int = 0,
    @SerializedName("ImageUpload") val imageUpload: String? = null,
    @SerializedName("isAdd") val isAdd: Boolean = true,
    @SerializedName("HavePrint") val havePrint: Boolean = false,
    @SerializedName("ProductID") val productId: Int = 0,
    @SerializedName("ColorID") val colorId: Int = 0,
    @SerializedName("pColorID") val pColorId: Int = 0,
    @SerializedName("IsGift") val isGift: Boolean = false,
    @SerializedName("TempID") val tempId: String? = null, // برای کاربر مهمان
    @SerializedName("RndCode") val rndCode: Int? = null
)
