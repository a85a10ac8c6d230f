/*
 * Models one catalog product as Gson reads it from the server's JSON, where each SerializedName
 * maps a server key to a field. It also derives display values from the raw fields: absolute image
 * URLs on the storefront site, a deduplicated gallery list, and prices with grouped digits. The
 * image getters and price getters each read only the constructor fields, so they recompute their
 * results on every access.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat

data class Product(
    @SerializedName("ID")
    val id: Int,
    
    @SerializedName("Name")
    val name: String,
    
    @SerializedName("Video")
    val video: String? = null,
    
    @SerializedName("Image")
    val image: String? = null,
    
    @SerializedName("Quantity")
    val quantity: Int = 0,
    
    @SerializedName("FullText")
    val fullText: String? = null,
    
    @SerializedName("FullyText")
    val fullyText: String? = null,
    
    @SerializedName("keywords")
    val keywords: String? = null,
    
    @SerializedName("UniqueCode")
    val uniqueCode: String? = null,
    
    @SerializedName("Description")
    val descriptionTitle: String? = null,
    
    @SerializedName("Description2")
    val description2: String? = null,
    
    @SerializedName("IsDisable")
    val isDisable: Boolean = false,
    
    @SerializedName("IsBig")
    val isBig: Int = 0,
    
    @SerializedName("Price")
    val price: Long = 0,
    
    @SerializedName("PhotoPrice")
    val photoPrice: Long = 0,
    
    @SerializedName("off")
    val off: Long = 0,
    
    @SerializedName("GiftPrice")
    val giftPrice: Long = 0,
    
    @SerializedName("sortnumber")
    val sortNumber: Int = 0,
    
    @SerializedName("Lables")
    val labels: String? = null,
    
    @SerializedName("Category_ID")
    val categoryId: Int = 0,
    
    @SerializedName("Category")
    val categoryObj: Category? = null,
    
    @SerializedName("Prices")
    val prices: List<Price>? = null,
    
    @SerializedName("Colors")
    val colors: List<CustomColor>? = null,
    
    @SerializedName("ProductImages")
    val productImages: List<ProductImage>? = null,

    @SerializedName("Images")
    val images: List<ProductImage>? = null,

    @SerializedName("ProductLabels")
    val productLabels: List<ProductLabel>? = null,

    @SerializedName(value = "ProductPriceId", alternate = ["PriceId", "PriceID"])
    val serverProductPriceId: Int = 0,
    
    // Fields without a serialized name
    val rating: Double = 0.0,
    @SerializedName("isFavorite", alternate = ["IsFavorite"]) val isFavorite: Boolean = false,  // Default to false
    val features: List<ProductFeature>? = null
) {
    // Not part of the constructor, so they stay out of equals, hashCode, toString and copy
    var level3Category: String? = null
        // The private setter means only code inside Product can assign this field; outside code
        // can only read it.
        private set
    var subCategory: String? = null
        private set

    // Aliases for the fields above
    val imageUrl: String? get() = image
    val shortText: String? get() = fullText
    val description: String? get() = fullyText
    val category: String? get() = categoryObj?.name

    // Id of the first price, falling back to the server-provided id
    val productPriceId: Int
        get() = prices?.firstOrNull()?.id ?: serverProductPriceId

    // هوشمند سازی لینک تصویر محصول (Relative vs Absolute)
    val fullImageUrl: String
        get() {
            // An empty result means "no image", and fullImages checks for it before adding the
            // main image.
            if (image.isNullOrEmpty()) return ""
            // The branch order matters: the "http" check also covers https, "Content/" is matched
            // in any case, and a leading slash is removed so the path does not get a double slash.
            // A bare name such as "a.jpg" becomes the site root plus
            // Content/images/Products/a.jpg.
            return when {
                image.startsWith("http") -> image
                image.startsWith("Content/", ignoreCase = true) -> "https://www.storefront.example/$image"
                image.startsWith("/") -> "https://www.storefront.example/${image.removePrefix("/")}"
                else -> "https://www.storefront.example/Content/images/Products/$image"
            }
        }

    // The main image comes first, then the slider images in list order, with repeated URLs
    // skipped.
    val fullImages: List<String>
        get() {
            val allImages = mutableListOf<String>()
            if (fullImageUrl.isNotEmpty()) allImages.add(fullImageUrl)
            
            // A null list counts as empty, so either list can be missing.
            val sliderList = (productImages ?: emptyList()) + (images ?: emptyList())
            sliderList.forEach { productImage ->
                val url = when {
                    // The rules match fullImageUrl, except that bare names resolve under the
                    // productImages folder, not Products.
                    productImage.image.startsWith("http") -> productImage.image
                    productImage.image.startsWith("Content/", ignoreCase = true) -> "https://www.storefront.example/${productImage.image}"
                    productImage.image.startsWith("/") -> "https://www.storefront.example/${productImage.image.removePrefix("/")}"
                    else -> "https://www.storefront.example/Content/images/productImages/${productImage.image}"
                }
                // The contains check drops a slider image that resolves to a URL already in the
                // list, such as the main image.
                if (url.isNotEmpty() && !allImages.contains(url)) {
                    allImages.add(url)
                }
            }
            return allImages
        }

    // Example: variants with (priceWithOff 0, photoPrice 120000) and (priceWithOff 90000) give
    // 90000, shown with thousands grouping. With null, empty or all-zero variants, it falls back
    // to price, then photoPrice.
    val formattedPrice: String
        get() {
            // If the product has variety/prices, use the lowest price with discount
            val displayPrice = prices?.mapNotNull { price ->
                // Try priceWithOff first, then photoPrice as fallback
                val amount = if (price.priceWithOff > 0) price.priceWithOff else price.photoPrice
                // A zero or negative amount is dropped, so it can never be the minimum.
                if (amount > 0) amount else null
            }?.minOrNull() ?: (if (price > 0) price else photoPrice)

            val formatter = DecimalFormat("#,###")
            val priceStr = formatter.format(displayPrice)
            return priceStr.toPersianDigits()
        }
    
    // This treats off as a percent and price as the discounted amount, and works back to the full
    // price. For example, price 90000 with off 10 gives 90000*100/90 = 100000.0.
    val oldPrice: Double?
        get() = if (off > 0) price.toDouble() * 100 / (100 - off) else null
    
    val formattedOldPrice: String?
        get() = oldPrice?.let { 
            // When DecimalFormat formats a Double with this pattern, it rounds to a whole number,
            // so 100000.0 becomes "100,000".
            val formatter = DecimalFormat("#,###")
            formatter.format(it).toPersianDigits()
        }
}
