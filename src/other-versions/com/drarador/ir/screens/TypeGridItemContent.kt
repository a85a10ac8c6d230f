/*
 * Draws one lazy grid cell as a clickable rounded Surface for the type string at the given index.
 * The cell counts as selected when that string equals currentType, and that flag sets both the
 * fill and the border style. A tap runs onTypeSelected with this cell's type.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class TypeGridItemContent(
    private val items: List<Any?>,
    private val currentType: String,
    private val onTypeSelected: (String) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Every item must be a String, or this cast throws ClassCastException.
        val type = items[index] as String
        val isSelected = type == currentType
        // Keyed on the callback and the type, so the click object is kept across recompositions
        // and rebuilt only when one of them changes.
        val onClick = remember(onTypeSelected, type) { TypeSelectionClick(onTypeSelected, type) }
        Surface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color =
                if (isSelected) {
                    MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                },
            border =
                BorderStroke(
                    if (isSelected) 2.dp else 1.dp,
                    if (isSelected) {
                        MaterialTheme.colorScheme.secondary
                    } else {
                        MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                    },
                ),
        ) {
            TypeSelectionContent(
                isSelected = isSelected,
                type = type,
            )
        }
    }
}
