/*
 * Holds fixed composable lambdas for icons and text labels, each created once when the object is
 * first accessed, so every caller receives the same lambda instance.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the chat ticket screen.
public object ComposableSingletonsChatTicketScreenKt {

    /**
     * Unlike the delete icons in the menu items below, this icon has a content description, so
     * accessibility services can announce it.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Default.MoreVert, contentDescription = "Menu")
    }

    internal val clearAllMessagesText: @Composable () -> Unit = {
        Text("\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u062a\u0645\u0627\u0645 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627")
    }

    internal val clearAllMessagesIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = null)
    }

    /**
     * The error color is read from the current MaterialTheme during composition, so this label
     * follows theme changes, as does the matching icon below.
     */
    internal val deleteTicketText: @Composable () -> Unit = {
        Text(
            "\u062d\u0630\u0641 \u06a9\u0644 \u062a\u06cc\u06a9\u062a",
            color = MaterialTheme.colorScheme.error
        )
    }

    /**
     * A null description marks this icon as decorative to accessibility services.
     */
    internal val deleteTicketIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    internal val messagePlaceholder: @Composable () -> Unit = {
        Text("\u067e\u06cc\u0627\u0645 \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f...")
    }

    /**
     * The 16 dp size and the red tint at 60% alpha are fixed, so this icon ignores the theme,
     * unlike the error-colored items above.
     */
    internal val deleteMessageIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(16.dp),
            tint = Color.Red.copy(alpha = 0.6f)
        )
    }
}
