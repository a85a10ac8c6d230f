/*
 * Holds one price entry read from JSON by Gson, each property bound to its SerializedName key,
 * with ids and optional nested Frame, LightBox and FrameSize objects. Three computed getters
 * prefer the extended server fields and fall back to base fields or the nested size.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("ID")
    val id: Int,

    @SerializedName("PhotoPrice")
    val photoPrice: Long = 0,

    @SerializedName("PhotoPricePasparto")
    val photoPricePasparto: Long = 0,

    @SerializedName("Quantity")
    val quantity: Int = 0,

    @SerializedName("UniqeCode")
    val uniqueCode: String? = null,

    @SerializedName("Isincrease")
    val isIncrease: Boolean = false,

    @SerializedName("Originalprice")
    val originalPrice: Long = 0,

    @SerializedName("HaveImage")
    val haveImage: Boolean = false,

    @SerializedName("IsActive")
    val isActive: Boolean = true,

    @SerializedName("ThicknessType")
    val thicknessType: ThicknessType = ThicknessType.NONE,

    @SerializedName("PrintingType")
    val printingType: PrintingType = PrintingType.NONE,

    // Relations
    @SerializedName("Size_ID")
    val sizeId: Int? = null,

    @SerializedName("Size")
    val size: FrameSize? = null,

    @SerializedName("Frame_ID")
    val frameId: Int? = null,

    @SerializedName("LightBox_ID")
    val lightBoxId: Int? = null,

    @SerializedName("Product_ID")
    val productId: Int? = null,

    @SerializedName("PricewithOff")
    val priceWithOff: Long = 0,

    // Nested Relations
    @SerializedName("Frame")
    val frame: Frame? = null,

    @SerializedName("LightBox")
    val lightBox: LightBox? = null,

    // Extended Fields from JSON
    @SerializedName("FinalPrice")
    val finalPriceVal: Long? = null,

    @SerializedName("FinalPricePasparto")
    val finalPricePaspartoVal: Long? = null,

    @SerializedName("SizeName")
    val sizeNameVal: String? = null
) {
    // Only null falls through to the discounted price: finalPriceVal null with priceWithOff 900
    // gives 900, but finalPriceVal 0 still gives 0.
    val finalPrice: Long get() = finalPriceVal ?: priceWithOff
    // When FinalPricePasparto is null, this falls back to the undiscounted photoPricePasparto.
    val finalPricePasparto: Long get() = finalPricePaspartoVal ?: photoPricePasparto
    // Prefers the flat SizeName string, then the nested size's name, and is null when both are
    // missing.
    val sizeName: String? get() = sizeNameVal ?: size?.name
}
