package com.drarador.ir.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * A price, already formatted by the caller, followed by its currency.
 */
@Composable
fun PriceText(price: String, fontSize: TextUnit, fontWeight: FontWeight, primaryColor: Color) {
    Text("$price تومان", color = primaryColor, fontSize = fontSize, fontWeight = fontWeight)
}
