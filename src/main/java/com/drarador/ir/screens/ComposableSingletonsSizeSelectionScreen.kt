/*
 * Holds fixed pieces of the size-selection screen as composable lambdas stored once in top-level
 * vals, each paired with a same-shaped composable function that only invokes it. Callers use the
 * wrapper functions. The pieces share no state, so they can be called in any order.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * White bold text assumes a coloured button background; the label is a fixed literal rather than a
 * string resource.
 */
internal val buttonTextLambda:@Composable RowScope.()->Unit={
Text(
    "تایید و استفاده از این اندازه",
    color=Color.White,
    fontSize=16.sp,
    fontWeight=FontWeight.Bold
)
}

internal val swapIconLambda:@Composable ()->Unit={
Box(contentAlignment=Alignment.Center){
// The content description "Swap" is read by accessibility services; the centring Box keeps the
// 20dp icon in the middle when the parent offers more space.
Icon(
    Icons.Default.SwapHoriz,
    "Swap",
    modifier=Modifier.size(20.dp),
    tint=Color.White
)
}
}

internal val helpRowLambda:@Composable ()->Unit={
Row(
    modifier=Modifier.padding(16.dp),
    horizontalArrangement=Arrangement.Start,
    verticalAlignment=Alignment.Top
){
// A null description marks the icon as decorative, so screen readers skip it and read only the
// text beside it.
Icon(
    Icons.AutoMirrored.Filled.HelpOutline,
    null,
    modifier=Modifier.size(20.dp),
    tint=Color(0XFF7950F2)
)
Spacer(modifier=Modifier.width(12.dp))
// Colour and style come from MaterialTheme, so this text follows the current theme, unlike the
// fixed icon tints.
Text(
    text="اندازه دقیق عکس یا اثر هنری خود را وارد کنید تا قاب مناسب ساخته شود. برای دقت بیشتر، راهنمای اندازه‌گیری را مشاهده کنید.",
    color=MaterialTheme.colorScheme.onSurface,
    textAlign=TextAlign.Justify,
    lineHeight=20.sp,
    style=MaterialTheme.typography.bodySmall
)
}
}

/**
 * The decrease and increase icons differ only in glyph and description, so change both together to
 * keep them matching.
 */
internal val decreaseIconLambda:@Composable ()->Unit={
Box(contentAlignment=Alignment.Center){
Icon(
    Icons.Default.Remove,
    "Decrease",
    modifier=Modifier.size(16.dp),
    tint=Color(0XFF7950F2)
)
}
}

internal val increaseIconLambda:@Composable ()->Unit={
Box(contentAlignment=Alignment.Center){
Icon(
    Icons.Default.Add,
    "Increase",
    modifier=Modifier.size(16.dp),
    tint=Color(0XFF7950F2)
)
}
}

/**
 * This is a RowScope extension because buttonTextLambda needs that receiver, which it passes on
 * implicitly.
 */
@Composable
internal fun RowScope.ConfirmButtonLabel() = buttonTextLambda()

@Composable
internal fun SwapIcon() = swapIconLambda()

@Composable
internal fun SizeHintContent() = helpRowLambda()

@Composable
internal fun DecrementIcon() = decreaseIconLambda()

@Composable
internal fun IncrementIcon() = increaseIconLambda()
