/*
 * Two color kinds, which Gson reads and writes as the strings "0" and "1".
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class ColorType(val value: Int) {
    @SerializedName("0")
    FRAME_COLOR(0),
    @SerializedName("1")
    PASSEPARTOUT_COLOR(1)
}
