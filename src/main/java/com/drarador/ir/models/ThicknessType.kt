/*
 * Maps thickness codes 0 to 3 to constants, using Gson names that match each value field.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class ThicknessType(val value: Int) {
    @SerializedName("0")
    NONE(0),
    
    @SerializedName("1")
    MM8(1),
    
    @SerializedName("2")
    MM16(2),
    
    @SerializedName("3")
    MM30(3)
}
