/*
 * A product label pairing an ID with a name, read from capitalized JSON keys.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class ProductLabel(
    @SerializedName("ID")   val id: Int,
    @SerializedName("Name") val name: String
)
