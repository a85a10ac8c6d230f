/*
 * Gson reads and writes the JSON value "0" as ANDROID.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class AppPlatform(val value: Short) {
    @SerializedName("0")
    ANDROID(0)
}
