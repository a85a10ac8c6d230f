package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * No constant maps "1". Gson turns any code without a matching SerializedName into null instead of
 * throwing an error.
 */
enum class PrintingType(val value: Int) {
    @SerializedName("0")
    NONE(0),
    @SerializedName("2")
    SILK(2),        // ابریشمی
    @SerializedName("3")
    METALLIC(3),
    @SerializedName("4")
    PLAT(4),        // پلات
    @SerializedName("5")
    MATTE(5),       // مات
    @SerializedName("6")
    GLOSSY(6),      // براق
    @SerializedName("7")
    SHINE(7),       // شاین
    @SerializedName("8")
    PLAT_BACKLIT(8), // پلات بک لایت
    @SerializedName("9")
    PLAT_SATIN(9),   // پلات ساتن
    @SerializedName("10")
    PLAT_FABRIC_SATIN(10), // پلات پارچه ای ساتن
    @SerializedName("11")
    PLAT_CANVAS(11)  // پلات کتان
}
