/*
 * Cart line item as read by Gson: server keys are mapped onto Kotlin properties, the name may also
 * come from a "Photo" or "photo" key, and getFullImageUrl turns the stored image path into an
 * absolute address.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CartItem(
    @SerializedName("ID") val id: Int,
    @SerializedName("Product_ID") val productId: Int,
    @SerializedName("Price_ID") val productPriceId: Int,
    @SerializedName("Name", alternate = ["Photo", "photo"]) val productName: String,
    @SerializedName("Quantity") val quantity: Int,
    @SerializedName("Price") val price: Long,
    @SerializedName("SumPrice") val sumPrice: Long,
    @SerializedName("PriceWithDiscount") val priceWithDiscount: Long,
    @SerializedName("SumPriceWithDiscount") val sumPriceWithDiscount: Long,
    @SerializedName("ImageUrl") val imageUrl: String
) {
    fun getFullImageUrl(): String {
        // Gson may leave the field null despite the non-null type
        if (imageUrl.isNullOrEmpty()) return ""
        // For example, "http…" passes through unchanged, "/p/a.jpg" becomes the store root plus
        // "p/a.jpg", and a bare "a.jpg" goes under the products image folder.
        return when {
            imageUrl.startsWith("http") -> imageUrl
            imageUrl.startsWith("/") -> "https://www.store.example/".replace("/api/", "") + imageUrl.removePrefix("/")
            else -> "https://www.store.example/Content/images/Products/" + imageUrl
        }
    }
}
