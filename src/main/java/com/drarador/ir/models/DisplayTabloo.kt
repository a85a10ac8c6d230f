/*
 * Defines a fixed set of ten display categories, each with a Short code equal to its ordinal.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes these constants as the strings in their SerializedName annotations, "0" to
 * "9", not by constant name or by value.
 */
enum class DisplayTabloo(val value: Short) {
    @SerializedName("0")
    TABLO_DECORATIVE(0),

    @SerializedName("1")
    TABLO_SHASI(1),

    @SerializedName("2")
    GHAB_AKS(2),

    @SerializedName("3")
    TABLO_MODERN(3),

    @SerializedName("4")
    TABLO_ASNAF(4),

    @SerializedName("5")
    TABLO_NOORI(5),

    @SerializedName("6")
    TABLO_KODAK(6),

    @SerializedName("7")
    LIGHTBOX_TABLIGHATI(7),

    @SerializedName("8")
    TABLO_MALZOMAT(8),

    @SerializedName("9")
    TABLO_SEFARSHI(9);

}
