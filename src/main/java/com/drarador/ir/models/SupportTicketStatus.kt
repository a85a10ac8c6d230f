/*
 * Ticket status values that Gson maps to and from the numeric strings "0" to "3", with value
 * holding the same number as a Short.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * Enums used by support ticket API
 */
enum class SupportTicketStatus(val value: Short) {
    @SerializedName("0")
    NEW(0),
    @SerializedName("1")
    UNDER_REVIEW(1),
    @SerializedName("2")
    ANSWERED(2),
    @SerializedName("3")
    CLOSED(3)
    ;

    /**
     * The when is exhaustive, so adding a status without a label fails compilation.
     */
    val displayName: String
        get() = when (this) {
            NEW -> "جدید"
            UNDER_REVIEW -> "درحال بررسی"
            ANSWERED -> "پاسخ داده شده"
            CLOSED -> "بسته شده"
        }
}
