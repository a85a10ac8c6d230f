/*
 * Ticket priority levels that Gson maps to and from the numeric strings "0" to "2".
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class SupportTicketPriority(val value: Short) {
    @SerializedName("0")
    NORMAL(0),
    @SerializedName("1")
    IMPORTANT(1),
    @SerializedName("2")
    URGENT(2)
    ;

    /**
     * A Persian label chosen by an exhaustive when, so any new constant needs its own branch.
     */
    val displayName: String
        get() = when (this) {
            NORMAL -> "عادی"
            IMPORTANT -> "مهم"
            URGENT -> "فوری"
        }
}
