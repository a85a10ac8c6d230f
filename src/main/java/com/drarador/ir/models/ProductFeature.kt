/*
 * Holds one name-value pair, read from the JSON fields name and value.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ProductFeature(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String
)
