/*
 * Two hour-range codes that Gson reads and writes as 0 and 1.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class TimeType(val value: Short) {
    @SerializedName("0")
    FROM_9_TO_15(0), // از 9 تا 15
    
    @SerializedName("1")
    FROM_15_TO_21(1); // از 15 تا 21
}
