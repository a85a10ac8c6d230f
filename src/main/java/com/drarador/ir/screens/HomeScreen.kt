package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarador.ir.components.SkeletonBox

// ─── Error Elements ───────────────────────────────────────────────────────────

@Composable
internal fun wifiOffIcon() = @Composable {
    // Theme colours are read inside the returned lambda, so they come from the composition that
    // runs it, not from where this function is called.
    Box(Modifier, contentAlignment = Alignment.Center) {
        // The null description makes the icon decorative, so screen readers skip it.
        Icon(Icons.Default.WifiOff, null, Modifier.size(56.dp), MaterialTheme.colorScheme.error)
    }
}

/**
 * This returns a RowScope lambda, so it only fits a Row-based slot such as a button's content.
 * There the icon, the 8dp gap and the label line up in a row.
 */
@Composable
internal fun refreshButtonContent(): @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("تلاش مجدد", fontWeight = FontWeight.Bold)
}

// ─── Top Bar Elements ─────────────────────────────────────────────────────────

@Composable
internal fun userMenuIcon(): @Composable BoxScope.() -> Unit = {
    Icon(Icons.Default.AccountCircle, "User Menu", Modifier.size(32.dp), MaterialTheme.colorScheme.secondary)
}

/**
 * These top-bar icons have a content description so screen readers announce them, unlike the
 * decorative icons in this file.
 */
@Composable
internal fun searchIcon() = @Composable { Icon(Icons.Default.Search, "Search", Modifier.size(22.dp), MaterialTheme.colorScheme.secondary) }

@Composable
internal fun cartIcon() = @Composable {
    Icon(Icons.Outlined.ShoppingCart, "Cart", Modifier.size(22.dp), MaterialTheme.colorScheme.secondary)
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun skeletonItem(): @Composable LazyItemScope.(Int) -> Unit = { _ ->
    SkeletonBox(Modifier.size(width = 170.dp, height = 230.dp), RoundedCornerShape(24.dp))
}

@Composable
internal fun chevronBox() = @Composable {
    Box(Modifier, contentAlignment = Alignment.Center) {
        Icon(Icons.Default.ChevronLeft, null, tint = MaterialTheme.colorScheme.secondary)
    }
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun seeAllCard(): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // copy(0.1f) sets alpha, so the circle shows a 10% tint of secondary behind the
        // full-strength chevron.
        Surface(Modifier.size(48.dp), CircleShape, MaterialTheme.colorScheme.secondary.copy(0.1f)) {
            Box(Modifier, contentAlignment = Alignment.Center) {
                Icon(Icons.Default.ChevronLeft, null, tint = MaterialTheme.colorScheme.secondary)
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("مشاهده همه", color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun seeAllRow() = @Composable {
    // Arrangement.Start follows layout direction. In a right-to-left layout the label sits at the
    // right and the chevron follows to its left.
    Row(Modifier.padding(horizontal = 10.dp, vertical = 5.dp), Arrangement.Start, Alignment.CenterVertically) {
        Text("مشاهده همه", color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(2.dp))
        Icon(Icons.Default.ChevronLeft, null, Modifier.size(12.dp), MaterialTheme.colorScheme.secondary)
    }
}

// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun updateButtonText(): @Composable RowScope.() -> Unit = { Text("بروزرسانی") }
