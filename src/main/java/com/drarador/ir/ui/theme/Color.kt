/*
 * Defines fixed, fully opaque colors (the leading FF byte is alpha) as top-level Compose values;
 * the theme's color schemes are built from several of them.
 */
package com.drarador.ir.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryColor = Color(0xFF6650A4)
val SecondaryColor = Color(0xFFD2B073)
val SecondaryColorLight = Color(0xFF6650A4) // For light theme
val AccentColor = Color(0xFFD2B073)
val BackgroundColor = Color.White // White background

val GrayColor = Color(0xFF757575) // Light theme gray
val LightGrayColor = Color(0xFFF1F1F1)
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650A4)
val PurpleGrey40 = Color(0xFF625B71)
val Pink40 = Color(0xFF7D5260)
