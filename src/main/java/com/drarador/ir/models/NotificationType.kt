/*
 * Classifies a notification's kind; Gson reads and writes each constant by its annotated name, "0"
 * to "3".
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class NotificationType(val value: Short) {
    @SerializedName("0") INFO(0),
    @SerializedName("1") SUCCESS(1),
    @SerializedName("2") WARNING(2),
    @SerializedName("3") ERROR(3)
}
