package com.drarador.ir.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedFavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = Color.White.copy(alpha = 0.6f),
    iconSize: Dp = 22.dp,
    activeColor: Color = Color.Red,
    inactiveColor: Color = Color.Gray
) {
    // Remembered so the current scale survives recomposition. It starts at 1f, normal size.
    val scale = remember { Animatable(1f) }

    // 6-TIER DEEP HOLLOW HEARTBEAT FORMULA
    val animateHeartbeat: suspend () -> Unit = remember(scale) {
        // Six steps totalling 1000 ms (4 × 150 + 2 × 200) with peaks of 1.4, 1.2, then 1.1. The
        // last step returns to 1.0 so the icon rests at normal size.
        suspend {
            scale.animateTo(1.4f, tween(150, easing = FastOutSlowInEasing))     // Heavy Thump In
            scale.animateTo(1.0f, tween(150, easing = FastOutSlowInEasing))     // Recoil Out
            scale.animateTo(1.2f, tween(150, easing = FastOutSlowInEasing))     // Echo Smaller Thump In
            scale.animateTo(1.0f, tween(150, easing = FastOutSlowInEasing))     // Recoil Out
            scale.animateTo(1.1f, tween(200, easing = LinearOutSlowInEasing))   // Echo Fade In
            scale.animateTo(1.0f, tween(200, easing = FastOutSlowInEasing))     // Smooth Rest Out
            Unit
        }
    }

    // Pichla state track karega taaki dobara click par beat na aaye
    var lastState by remember { mutableStateOf(isFavorite) }

    // Jab bhi isFavorite change hoga, ye run karega
    LaunchedEffect(isFavorite) {
        // Tabhi beat karega jab state FALSE se TRUE (Red) mein jaye
        // Agar state pehle hi TRUE tha (app open hua tha) toh beat nahi karega.
        if (isFavorite && !lastState) {
            // Runs only on a false-to-true change. lastState starts equal to isFavorite, so a
            // first composition with true never beats.
            animateHeartbeat()
        }
        // Yahan state update karni zaroori hai
        lastState = isFavorite
    }

    // The click only calls onClick. The beat follows a change in isFavorite, so there is none if
    // the caller never flips it.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .background(containerColor, RoundedCornerShape(8.dp))
    ) {
        // Scale is applied after size, so the drawing grows without changing layout size.
        Icon(
            imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = "Favorite",
            modifier = Modifier
                .size(iconSize)
                // Yahan scale attach hai jo animate ho raha hai
                .scale(scale.value),
            tint = if (isFavorite) activeColor else inactiveColor
        )
    }
}
