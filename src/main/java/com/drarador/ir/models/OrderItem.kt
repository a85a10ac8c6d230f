/*
 * Describes one order line as read from JSON, accepting several key spellings per field, and
 * builds an absolute image URL for it.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each field from its primary key or any alternate; if a response carries several of
 * them, the last one read wins.
 */
data class OrderItem(
    @SerializedName(value = "id", alternate = ["Id", "itemId", "orderItemId"])
    val id: Int? = null,
    
    @SerializedName(value = "productName", alternate = ["ProductName", "name", "title", "Name"])
    val productName: String? = null,
    
    @SerializedName(value = "quantity", alternate = ["Quantity", "count", "qty"])
    val quantity: Int? = null,
    
    @SerializedName(value = "price", alternate = ["Price", "unitPrice", "finalPrice"])
    val price: String? = null,
    
    @SerializedName(value = "imageUrl", alternate = ["ImageUrl", "image", "productImage"])
    val imageUrl: String? = null,
    
    @SerializedName(value = "variantName", alternate = ["VariantName", "variant", "color", "size", "properties", "sizeManual"])
    val variantName: String? = null,
    
    @SerializedName(value = "image_id", alternate = ["Image_ID"])
    val imageId: Int? = null,
    
    @SerializedName(value = "imageUpload", alternate = ["ImageUpload"])
    val imageUpload: String? = null
) {
    // Falls back to the user-uploaded image when no product image is set
    fun getFullImageUrl(): String {
        if (imageUrl.isNullOrEmpty()) {
            val upload = imageUpload
            if (upload.isNullOrEmpty()) return ""
            // An upload such as "a.jpg" becomes a URL in the userUploads folder, while one
            // starting with "http" is kept as given.
            return if (upload.startsWith("http")) upload else "https://www.shop.example/Content/images/userUploads/$upload"
        }
        
        // Bare file names go to the Products folder.
        return when {
            imageUrl.startsWith("http") -> imageUrl
            imageUrl.startsWith("/") -> "${"https://www.shop.example/".replace("/api/", "")}${imageUrl.removePrefix("/")}"
            else -> "https://www.shop.example/Content/images/Products/$imageUrl"
        }
    }
}
