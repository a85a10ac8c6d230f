/*
 * Picks a Material 3 color scheme from two flags and the device API level, sets the status and
 * navigation bar icon contrast to match, and wraps the content in MaterialTheme. Wallpaper-based
 * dynamic colors win when they are requested on Android 12 or later. Otherwise the fixed dark or
 * light scheme below is used, and typography comes from the package's Typography value.
 */
package com.drarador.ir.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * SecondaryColor fills both the primary and secondary roles, with black text on them; any role not
 * passed here keeps the darkColorScheme default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = SecondaryColor,
    secondary = SecondaryColor,
    tertiary = AccentColor,
    onPrimary = Color.Black,
    primaryContainer = Color(0xFF2D2C31),
    onPrimaryContainer = Color.White,
    onSecondary = Color.Black,
    background = Color(0xFF121212),
    surface = Color(0xFF1C1B1F),
    surfaceVariant = Color(0xFF2D2C31), // Slightly lighter than background for pop-up menu
    onSurfaceVariant = SecondaryColor,
    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410),
    errorContainer = Color(0xFF8C1D18),
    onErrorContainer = Color(0xFFF9DEDC),
    onSurface = Color.White,
    outline = Color(0xFF938F99),         // Gray border color for dark mode
    outlineVariant = Color(0xFF444444),  // Softer gray border color for dark mode
)

/**
 * SecondaryColorLight fills the primary, secondary and tertiary roles, with white text on them;
 * roles not passed keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = SecondaryColorLight,
    secondary = SecondaryColorLight,
    tertiary = SecondaryColorLight,
    onPrimary = Color.White,
    primaryContainer = Color.White,
    onPrimaryContainer = SecondaryColorLight,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF1F2F6),
    onTertiary = Color.White,
    background = BackgroundColor,
    surface = Color.White,
    surfaceVariant = Color(0xFFF1F2F6),
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    onSurfaceVariant = GrayColor,
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = false, // Dark theme off by default
    dynamicColor: Boolean = false, // Dynamic color off by default
    content: @Composable () -> Unit
) {
    // Branches are checked in order, so dynamicColor=true on API 30 skips the first branch and
    // darkTheme alone picks the fixed scheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context)
            else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    val view = LocalView.current
    // In edit mode the view's context may not be an Activity, and the cast below would then fail.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bars follow changes to
        // darkTheme.
        SideEffect {
            val window = (view.context as Activity).window
            WindowCompat.getInsetsController(window, view).apply {
                // A light appearance gives dark bar icons, which is used when the theme is not
                // dark so the icons stay readable.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
