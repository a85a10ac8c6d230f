/*
 * Holds one province read from capitalized JSON keys: ID is required, while the name, the integer
 * IsBig, price, price range, MoreDate and display name may be null.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ProvinceDto(
    @SerializedName("ID")          val id: Int,
    @SerializedName("Name")        val name: String?,
    @SerializedName("IsBig")       val isBig: Int? = null,
    @SerializedName("Price")       val price: Long? = null,
    @SerializedName("PriceRange")  val priceRange: String? = null,
    @SerializedName("MoreDate")    val moreDate: Int? = null,
    @SerializedName("DisplayName") val displayName: String? = null
)
