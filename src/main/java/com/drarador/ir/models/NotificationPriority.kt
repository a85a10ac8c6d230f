/*
 * Lists notification priority levels, which Gson reads and writes by the annotated names "0" to
 * "2".
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class NotificationPriority(val value: Short) {
    @SerializedName("0") NORMAL(0),
    @SerializedName("1") IMPORTANT(1),
    @SerializedName("2") URGENT(2)
}
