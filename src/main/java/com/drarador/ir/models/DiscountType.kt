/*
 * Defines the discount categories, each with a numeric code. Gson reads and writes each constant
 * as the string in its SerializedName, while toString gives a Persian display label.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class DiscountType(val value: Short) {
    @SerializedName("0")
    BACKLIT(0),
    @SerializedName("1")
    SHASI(1),
    @SerializedName("2")
    LIGHTBOX(2),
    @SerializedName("3")
    GHAB_WITH_PRINT(3),
    /**
     * GHAB_WITHOUT_PRINT is declared fifth but has code 7, so a constant's ordinal is not its
     * value.
     */
    @SerializedName("7")
    GHAB_WITHOUT_PRINT(7),
    @SerializedName("4")
    PHOTO_PRINT(4),
    @SerializedName("5")
    READY_PRODUCTS(5),
    @SerializedName("6")
    ALL(6);

    /**
     * Anything that prints or string-formats a constant gets this label instead of its name.
     */
    override fun toString(): String = when (this) {
        BACKLIT -> "بکلایت"
        SHASI -> "شاسی"
        LIGHTBOX -> "لایت باکس"
        GHAB_WITH_PRINT -> "قاب عکس با چاپ"
        GHAB_WITHOUT_PRINT -> "قاب عکس بدون چاپ"
        PHOTO_PRINT -> "چاپ عکس"
        READY_PRODUCTS -> "محصولات آماده دکوری"
        ALL -> "همه"
    }
}
