/*
 * Payment states of an order, each with a numeric code and a Persian display label.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class PayState(val value: Short) {
    /**
     * Gson reads and writes each constant as its digit string, such as "1" for PAID, not as its
     * name.
     */
    @SerializedName("0")
    IN_WAIT_FOR_PAY(0),

    @SerializedName("1")
    PAID(1),

    @SerializedName("2")
    FULL_PRICE_BE_RECEIVED(2),

    @SerializedName("3")
    PRICE_BE_RECEIVED(3);

    override fun toString(): String {
        return when (this) {
            IN_WAIT_FOR_PAY -> "در انتظار پرداخت"
            PAID -> "پرداخت شده"
            FULL_PRICE_BE_RECEIVED -> "هزینه کامل دریافت شود"
            PRICE_BE_RECEIVED -> "هزینه دریافت شود"
        }
    }
}
