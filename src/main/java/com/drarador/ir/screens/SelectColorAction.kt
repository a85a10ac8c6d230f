/*
 * Wraps a single color as a no-argument click handler that stores it as the selected color.
 */
package com.drarador.ir.screens

import androidx.compose.runtime.MutableState
import com.drarador.ir.models.CustomColor

private class SelectColorAction(private val color: CustomColor, private val selectedColor: MutableState<CustomColor?>) : () -> Unit {
    override fun invoke() {
        setSelectedColor(selectedColor, color)
    }
}
