/*
 * Lists print categories, each with an integer value; Gson maps each constant to the quoted string
 * in its SerializedName, which equals that value.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class PrintType(val value: Int) {
    @SerializedName("0")
    BACKLIT(0),
    @SerializedName("1")
    SHASSI(1),
    @SerializedName("2")
    LIGHTBOX(2),
    @SerializedName("3")
    PHOTO_FRAME(3),
    @SerializedName("4")
    PHOTO_PRINT(4),
    @SerializedName("5")
    READY_PRODUCTS(5),
    @SerializedName("6")
    SUSPENDED_SHASSI(6)
}
