package com.drarador.ir.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

/**
 * A placeholder block shown in place of content that is still loading.
 */
@Composable
fun SkeletonBox(modifier: Modifier, shape: Shape) {
    Box(modifier.clip(shape).background(MaterialTheme.colorScheme.surfaceVariant))
}
