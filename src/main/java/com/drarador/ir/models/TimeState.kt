/*
 * Maps the time codes 0 to 2 to constants through Gson names, and gives each constant a fixed
 * display label.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

enum class TimeState(val value: Short) {
    @SerializedName("0")
    PAST(0),
    
    @SerializedName("1")
    TODAY(1),
    
    @SerializedName("2")
    NOT_ARRIVED(2);

    /**
     * The when covers every constant without an else, so a new constant will not compile until it
     * gets a label here.
     */
    override fun toString(): String {
        return when (this) {
            PAST -> "\u06af\u0630\u0634\u062a\u0647"
            TODAY -> "\u0627\u0645\u0631\u0648\u0632"
            NOT_ARRIVED -> "\u0632\u0645\u0627\u0646 \u0646\u0631\u0633\u06cc\u062f\u0647"
        }
    }
}
