/*
 * Adds the current product to the cart with the user's chosen size, color and quantity, and shows
 * the outcome as an alert. The adding flag is set before the request and cleared first in the
 * callback, before either alert is set.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarador.ir.components.SweetAlertType
import com.drarador.ir.models.CustomColor
import com.drarador.ir.models.Price
import com.drarador.ir.models.Product
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CartViewModel

private inline fun addToCartAction(prices: List<Price>, colors: List<CustomColor>, cartViewModel: CartViewModel, product: Product, authViewModel: AuthViewModel, isAddingToCart: MutableState<Boolean>, selectedPrice: MutableState<Price?>, selectedColor: MutableState<CustomColor?>, quantity: MutableIntState, noinline onViewCart: () -> Unit, cartAlertConfig: MutableState<AlertData?>) {
    setIsAddingToCart(isAddingToCart, true)

    // محاسبه ID ها بر اساس انتخاب کاربر یا مقدار پیش‌فرض
    val finalSizeId = if (prices.isNotEmpty()) {
        // اگر قیمت انتخاب شده داریم از sizeId آن استفاده کن، در غیر این‌صورت 0
        readSelectedPrice(selectedPrice)?.sizeId ?: 0
    } else 0

    // The color id follows the same rule as the size: it is 0 when the product has no colors or
    // none is selected.
    val finalColorId = if (colors.isNotEmpty()) {
        readSelectedColor(selectedColor)?.id ?: 0
    } else 0

    // فراخوانی متد addToCart
    cartViewModel.addToCart(productId = product.id, sizeId = finalSizeId, quantity = readQuantity(quantity), colorId = finalColorId, userId = authViewModel.currentUser?.id) { success, message ->
        setIsAddingToCart(isAddingToCart, false)
        // The success alert gets a view-cart button that runs onViewCart, and a null message falls
        // back to the default text.
        if (success) {
            setCartAlertConfig(cartAlertConfig, AlertData("ثبت شد",
                message ?: "محصول به سبد خرید شما اضافه شد.",
                SweetAlertType.SUCCESS,
                "مشاهده سبد", onConfirm = onViewCart))
        } else {
            // The error alert is given no confirm action here.
            setCartAlertConfig(cartAlertConfig, AlertData("خطا",
                message ?: "خطا در عملیات",
                SweetAlertType.ERROR))
        }
    }
}
