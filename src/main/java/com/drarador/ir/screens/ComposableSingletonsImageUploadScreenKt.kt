/*
 * Defines each piece of fixed UI content for the image upload screen once, as a top-level
 * composable lambda held in a private val and exposed through a public getter. Each backing val is
 * initialized a single time, so every read of a getter returns the same lambda instance, and
 * callers pass that one object into slots such as button rows, surfaces and cards. The lambdas
 * take no parameters and are @Composable, so they can only run inside a composition. One lambda
 * reaches another through its public getter rather than its backing field.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The receiver is RowScope, so this can be passed straight into a Row-typed content slot. It draws
 * a single bold label and nothing else.
 */
private val rowButtonTextLambdaValue: @Composable RowScope.() -> Unit = { Text("تایید و بازگشت", fontWeight = FontWeight.Bold) }
val rowButtonTextLambda: @Composable RowScope.() -> Unit
    get() = rowButtonTextLambdaValue

/**
 * Centers a 36 dp upload icon in a Box. The null content description marks the icon as decorative
 * to accessibility services.
 */
private val cloudUploadIconBoxLambdaValue: @Composable () -> Unit = {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                        Icon(
                            Icons.Default.CloudUpload,
                            null,
                            Modifier.size(36.dp),
                            tint = Color(0xFF7950F2),
                        )
                    }
                }
val cloudUploadIconBoxLambda: @Composable () -> Unit
    get() = cloudUploadIconBoxLambdaValue

/**
 * A plain bold label with no receiver, so it fits any slot typed as () -> Unit.
 */
private val pickFileTextLambdaValue: @Composable () -> Unit = { Text("انتخاب فایل", fontWeight = FontWeight.Bold) }
val pickFileTextLambda: @Composable () -> Unit
    get() = pickFileTextLambdaValue

/**
 * The fixed 16 dp size keeps the plus icon small enough to sit beside a label.
 */
private val addIconLambdaValue: @Composable () -> Unit = { Icon(Icons.Default.Add, null, Modifier.size(16.dp)) }
val addIconLambda: @Composable () -> Unit
    get() = addIconLambdaValue

/**
 * SpaceBetween pushes the chevron to one edge of the card row and the grouped text and tile to the
 * other, with 20 dp of padding on every side.
 */
private val elevatedCardContentLambdaValue: @Composable ColumnScope.() -> Unit = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tint is onSurfaceVariant at 40% alpha, so the chevron reads as a faint hint
                // and follows the active color scheme.
                Icon(
                    Icons.Default.ChevronLeft,
                    null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Alignment.End lines the title and subtitle up against the tile that follows,
                    // which sits 16 dp away after the Spacer.
                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                        Text("آرشیو تصاویر هنری", color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Text("انتخاب از هزاران اثر هنری آماده", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                    Spacer(Modifier.width(16.dp))
                    // This reads photoLibraryBoxLambda, which is declared further down the file.
                    // That works because the getter is only called when this lambda runs during
                    // composition, and by then every file-level val has been initialized in order.
                    Surface(modifier = Modifier.size(48.dp), shape = RoundedCornerShape(12.dp), color = Color(0xFFFFE082).copy(alpha = 0.2f), content = photoLibraryBoxLambda)
                }
            }
        }
val elevatedCardContentLambda: @Composable ColumnScope.() -> Unit
    get() = elevatedCardContentLambdaValue

/**
 * Fills the 48 dp rounded tile above with a centered 24 dp tinted icon.
 */
private val photoLibraryBoxLambdaValue: @Composable () -> Unit = {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                        Icon(Icons.Default.PhotoLibrary, null, Modifier.size(24.dp), tint = Color(0xFFFFB300))
                    }
                }
val photoLibraryBoxLambda: @Composable () -> Unit
    get() = photoLibraryBoxLambdaValue

/**
 * Uses the same centered-Box pattern at 18 dp, with the same tint value as the upload icon.
 */
private val collectionsIconBoxLambdaValue: @Composable () -> Unit = {
                                Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                                    Icon(Icons.Default.Collections, null, Modifier.size(18.dp), tint = Color(0xFF7950F2))
                                }
                            }
val collectionsIconBoxLambda: @Composable () -> Unit
    get() = collectionsIconBoxLambdaValue

/**
 * Unlike the other icons, this one carries a "Remove" content description, so accessibility
 * services announce it instead of skipping it.
 */
private val closeIconBoxLambdaValue: @Composable () -> Unit = {
                                Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                                    Icon(Icons.Default.Close, "Remove", Modifier.size(10.dp), tint = Color.White)
                                }
                            }
val closeIconBoxLambda: @Composable () -> Unit
    get() = closeIconBoxLambdaValue
