/*
 * Renders one grid cell for an index. The item at that index is cast to CustomColor and drawn as a
 * rounded, tinted, outlined surface with its name in bold, centred text. Tapping the cell sends
 * the color's id, name and fullImageUrl to onColorSelected, so the caller decides what selection
 * does.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.drarador.ir.models.CustomColor

private class ColorItemsContent(
    private val items: List<Any?>,
    private val onColorSelected: (Int, String, String) -> Unit
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
                                            // The cast throws ClassCastException if the item at
                                            // this index is not a CustomColor, and an index
                                            // outside items throws as well.
                                            val color = items[index] as CustomColor

                                            // The click lambda captures this cell's color, so each
                                            // cell reports its own values.
                                            Surface(
                                                onClick = { onColorSelected(color.id, color.name, color.fullImageUrl) },
                                                shape = RoundedCornerShape(12.dp),
                                                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                                            ) {
                                                // The padding keeps the name away from the border.
                                                // Centring the box and using TextAlign.Center keeps
                                                // both single-line and wrapped names in the middle
                                                // of the cell.
                                                Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.Center) {
                                                    Text(
                                                        color.name,
                                                        style = MaterialTheme.typography.bodyMedium,
                                                        fontWeight = FontWeight.Bold,
                                                        textAlign = TextAlign.Center
                                                    )
                                                }
                                            }
                                        }
    }
