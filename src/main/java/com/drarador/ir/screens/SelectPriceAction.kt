/*
 * Wraps one price as a no-argument click handler that stores it as the selected price.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.Price

private class SelectPriceAction(private val price: Price, private val selectedPrice: MutableState<Price?>) : () -> Unit {
    override fun invoke() {
        setSelectedPrice(selectedPrice, price)
    }
}
