package com.drarador.ir.models

/**
 * Defaults differ: an omitted userId is null, but an omitted tempId is an empty string.
 */
data class ApplyDiscountRequest(
    val userId: String? = null,       // برای وقتی که کاربر لاگین بوده
    val tempId: String? = "",          // برای وقتی که کاربر مهمان بوده
    val code: String
)
