/*
 * Gson model of a message with an integer id and nullable text and date strings.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class FactorMessage(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Text")
    val text: String?,
    @SerializedName("Date")
    val date: String?)
