/*
 * Chooses which users receive a notification; Gson maps the constants by the annotated names "0"
 * to "3", not by value.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class NotificationTargetType(val value: Short) {
    @SerializedName("0") ALL_USERS(0),
    @SerializedName("1") ACTIVE_USERS(1),
    @SerializedName("2") USER_TYPE(2),
    @SerializedName("3") SPECIFIC_USER(3)
}
