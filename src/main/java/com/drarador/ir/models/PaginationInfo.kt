package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

/**
 * اطلاعات صفحه‌بندی
 */
data class PaginationInfo(
    @SerializedName("more") val more: Boolean
)
