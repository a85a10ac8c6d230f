package com.drarador.ir.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One line of an address card: an icon and its text. The main line is bold, a small one uses a
 * smaller style; in selection mode the text takes the surface's content colour.
 */
@Composable
fun InfoRow(icon: ImageVector, text: String, isMain: Boolean = false, isSmall: Boolean = false, isSelection: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(16.dp), tint = Color.Gray)
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            style = if (isSmall) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
            fontWeight = if (isMain) FontWeight.Bold else FontWeight.Normal,
            color = if (isSelection) MaterialTheme.colorScheme.onSurface else Color.DarkGray
        )
    }
}
