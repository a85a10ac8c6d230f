/*
 * Order status enum that Gson reads and writes as the digit strings "0" to "7", and whose toString
 * gives a Persian label for display.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class FactorType(val value: Short) {
    /**
     * Each SerializedName string matches the constant's own value, so the JSON code and value hold
     * the same number.
     */
    @SerializedName("0")
    PENDING_REVIEW(0),

    @SerializedName("1")
    UNDER_CONSTRUCTION(1),

    @SerializedName("2")
    CANCELLED(2),

    @SerializedName("3")
    SENT(3),

    @SerializedName("4")
    DELIVERED(4),

    @SerializedName("5")
    READY_TO_SEND(5),

    @SerializedName("6")
    APPROVED(6),

    @SerializedName("7")
    NOT_APPROVED(7);

    /**
     * The when has one branch for each of the eight constants, so a new constant needs its own
     * label here.
     */
    override fun toString() = buildString {
        when(this@FactorType){
          PENDING_REVIEW -> append("در انتظار بازبینی")
           UNDER_CONSTRUCTION -> append("در حال ساخت")
            CANCELLED -> append("سفارش لغو شد")
            SENT -> append("سفارش ارسال شد")
            DELIVERED -> append("سفارش تحویل داده شد")
            READY_TO_SEND -> append("سفارش شما تکمیل و آماده ارسال می باشد")
            APPROVED -> append("سفارش شما مورد تایید قرار گرفت")
            NOT_APPROVED -> append("سفارش شما مورد تایید قرار نگرفت")
        }
    }
}
