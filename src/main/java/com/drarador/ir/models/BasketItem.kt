/*
 * Holds one basket line parsed by Gson from server JSON, where alternate names let differently
 * cased keys fill the same field. Each getter walks a fixed fallback chain from the item's own
 * fields to the nested Product, Price, Frame and LightBox objects, stopping at the first usable
 * value, so absent nested objects only shorten the chain.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class BasketItem(
    @SerializedName("ID", alternate = ["Id"]) val id: Int,
    @SerializedName("User_ID") val userId: Int?,
    @SerializedName("Product_ID") val productId: Int?,
    @SerializedName("Price_ID") val priceId: Int?,
    @SerializedName("Quantity") val quantity: Int,
    @SerializedName("Size_ID") val sizeId: Int?,
    @SerializedName("Frame_ID") val frameId: Int?,
    @SerializedName("LightBox_ID", alternate = ["Lightbox_ID"]) val lightBoxId: Int?,
    
    @SerializedName("Color_ID") val colorId: Int?,
    @SerializedName("pasColor_ID") val pasColorId: Int?,
    @SerializedName("Image_ID") val imageId: Int?,
    
    @SerializedName("IsGIft") val isGift: Boolean,
    @SerializedName("IsRetouching") val isRetouching: Boolean,
    
    @SerializedName("Price") val price: Price? = null,
    @SerializedName("Product") val product: Product? = null,
    @SerializedName("Size") val size: FrameSize? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Photo", alternate = ["photo"]) val photo: String? = null,
    @SerializedName("ImageUpload") val imageUpload: String? = null,
    
    // Manual Fields
    @SerializedName("PriceManual") val priceManual: Long? = null,
    @SerializedName("sizeManual") val sizeManual: String? = null,
    @SerializedName("ColorManual") val colorManual: String? = null,
    @SerializedName("ProductTypeManual") val productTypeManual: String? = null,
    
    // Specific hardware fields
    @SerializedName("GlassType") val glassType: String? = null,
    @SerializedName("BackingType") val backingType: String? = null,
    @SerializedName("HangerType") val hangerType: String? = null,
    @SerializedName("PassepartoutColor") val passepartoutColor: String? = null,
    @SerializedName("PassepartoutWidth") val passepartoutWidth: Double? = null,
    @SerializedName("FrameColor") val frameColor: String? = null,

    @SerializedName("Frame") val frame: Frame? = null,
    @SerializedName("LightBox", alternate = ["Lightbox"]) val lightBox: LightBox? = null
) {

    // Only null moves to the next source, so an empty name still wins; when every source is null a
    // fixed label is returned, so the result is never null.
    fun getProductName(): String {
        return product?.name ?: name ?: photo ?: price?.frame?.name ?: price?.lightBox?.name ?: size?.name ?: "\u0645\u062d\u0635\u0648\u0644 \u0628\u062f\u0648\u0646 \u0646\u0627\u0645"
    }

    fun getSpecifications(): List<Pair<String, String>> {
        val specs = mutableListOf<Pair<String, String>>()
        
        // A manual type overrides the product category; blank results add no entry, so the list
        // may come back empty.
        val type = productTypeManual ?: product?.category ?: ""
        if (type.isNotBlank()) specs.add("\u0646\u0648\u0639" to type)
        
        // The size name is passed through toPersianDigits before display.
        val sizeName = sizeManual ?: size?.name ?: price?.sizeName ?: ""
        if (sizeName.isNotBlank()) specs.add("\u0633\u0627\u06cc\u0632" to sizeName.toPersianDigits())
        
        // Ids are looked up only when positive: product colors first, then the colors of the frame
        // attached to the price; a miss gives null.
        val colorFromId = if ((colorId ?: 0) > 0) {
            product?.colors?.find { it.id == colorId }?.name ?: price?.frame?.colors?.find { it.id == colorId }?.name
        } else null
        // Manual color and frameColor both override the id lookup.
        val finalColor = colorManual ?: frameColor ?: colorFromId ?: ""
        if (finalColor.isNotBlank()) specs.add("\u0631\u0646\u06af" to finalColor)
        
        if (!glassType.isNullOrBlank()) specs.add("\u0634\u06cc\u0634\u0647" to glassType)
        if (!backingType.isNullOrBlank()) specs.add("\u067e\u0634\u062a" to backingType)
        if (!hangerType.isNullOrBlank()) specs.add("\u0622\u0648\u06cc\u0632" to hangerType)
        if (!passepartoutColor.isNullOrBlank()) {
            // Width is appended only when above zero; a null or 0.0 width adds nothing, while 2.5
            // is turned into "2.5" before digit conversion.
            val widthText = if ((passepartoutWidth ?: 0.0) > 0) " (${passepartoutWidth.toString().toPersianDigits()} \u0633\u0627\u0646\u062a)" else ""
            specs.add("\u067e\u0627\u0633\u067e\u0627\u0631\u062a\u0648" to "$passepartoutColor$widthText")
        }
        
        // Product features come after the fixed entries, in their own order.
        product?.features?.forEach { specs.add(it.name to it.value) }
        
        return specs
    }

    // Takes the first positive of the discounted price and the photo price, else priceManual as
    // is, even if zero or negative. For example, priceWithOff 0 and photoPrice 150000 gives
    // 150000.
    fun getUnitPrice(): Long {
        val priceWithOff = price?.priceWithOff ?: 0L
        if (priceWithOff > 0L) return priceWithOff
        val photoPrice = price?.photoPrice ?: 0L
        if (photoPrice > 0L) return photoPrice
        return priceManual ?: 0L
    }

    // Sources are tried in order: product, frame, lightbox, upload; an empty string means none was
    // found.
    fun getImageUrl(): String {
        val productImg = product?.fullImageUrl
        if (!productImg.isNullOrEmpty()) return productImg
        
        val frameImg = frame?.fullImageUrl
        if (!frameImg.isNullOrEmpty()) return frameImg
        
        val lightBoxImg = lightBox?.getFullImageUrl()
        if (!lightBoxImg.isNullOrEmpty()) return lightBoxImg
        
        // Only the first comma-separated upload is used, so " a.jpg, b.jpg" gives "a.jpg".
        val uploadImg = imageUpload?.split(",")?.firstOrNull()?.trim()
        if (!uploadImg.isNullOrEmpty()) {
            // Absolute URLs pass through unchanged.
            if (uploadImg.startsWith("http")) return uploadImg
            if (uploadImg.startsWith("Content/", ignoreCase = true)) {
                return "https://www.printshop.example/$uploadImg"
            }
            // A leading slash is stripped. A bare file name is placed under the user uploads
            // folder, so "a.jpg" becomes Content/images/UserUploads/a.jpg on the site base.
            val path = if (uploadImg.startsWith("/")) uploadImg.removePrefix("/") else "Content/images/UserUploads/$uploadImg"
            return "https://www.printshop.example/$path"
        }
        
        return ""
    }
}
