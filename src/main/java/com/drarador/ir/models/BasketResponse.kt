package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

// مدل برای پاسخ کامل API سبد خرید
data class BasketResponse(
    @SerializedName("Baskets")
    val baskets: List<BasketItem> = emptyList(),

    /**
     * "جمع کل" قیمت‌ها.
     */
    @SerializedName("AllPrice")
    val allPrice: Long = 0,

    /**
     * مبلغ مربوط به کارت هدیه استفاده شده یا تخفیف
     */
    @SerializedName("GiftPrice")
    val giftPrice: Long = 0,

    @SerializedName("RetuchPrice")
    val retouchPrice: Long = 0,

    @SerializedName("ValueAdded")
    val valueAdded: Int = 0,

    @SerializedName("IsHomePay")
    val isHomePay: Boolean = false,

    @SerializedName("Result")
    val result: Int = 0,

    @SerializedName("Message")
    val message: String? = null
) {
    /**
     * خلاصه هزینه‌های سبد که از روی اقلام سبد و مبلغ کارت هدیه محاسبه می‌شود.
     */
    val totals: CartTotals
        get() {
            // ۱. محاسبه تعداد کل
            val finalQuantity = baskets.sumOf { it.quantity }

            // ۲. محاسبه جمع بدون تخفیف
            val finalSubtotal = baskets.sumOf { it.getUnitPrice() * it.quantity }

            // ۳. محاسبه تخفیف
            val finalDiscount = giftPrice

            // ۴. محاسبه مبلغ نهایی
            val finalPayable = (finalSubtotal - finalDiscount).coerceAtLeast(0)

            // استفاده از یک data class کمکی برای بازگرداندن نتایج
            return CartTotals(
                totalQuantity = finalQuantity,
                totalSumPrice = finalSubtotal,
                totalSumPriceWithDiscount = finalPayable,
                totalDiscount = finalDiscount
            )
        }
}
