/*
 * Shows an image at its own aspect ratio with a draggable crop rectangle on top, where the
 * rectangle is kept in 0..1 coordinates relative to the image. A drag start picks a corner or move
 * mode from pixel distances in getDragType. Each drag step goes through calculateNewRectWithRatio,
 * which moves or resizes the rectangle and, when a ratio is set, reshapes it in
 * enforceAspectAndBounds. The composable keeps no rectangle of its own: it reports each new
 * rectangle through onCropChange and draws whatever cropRect the caller passes back, so the caller
 * must feed the update in for the edit to appear.
 */
package com.drarador.ir.components

import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.math.sqrt

@Composable
fun VisualCropEditor(
    imageUri: String,
    imgWidth: Int,
    imgHeight: Int,
    cropRect: RectF,
    onCropChange: (RectF) -> Unit,
    aspectRatio: Float? = null,
    modifier: Modifier = Modifier
) {
    // Draws nothing for non-positive dimensions, which also keeps the division for imgAspect from
    // dividing by zero.
    if (imgWidth <= 0 || imgHeight <= 0) return

    // pointerInput(Unit) starts its gesture coroutine only once, so these holders let its
    // long-lived lambdas read the latest rectangle, callback and ratio instead of the values
    // captured at first composition.
    val currentCropRect by rememberUpdatedState(cropRect)
    val currentOnCropChange by rememberUpdatedState(onCropChange)
    val currentAspectRatio by rememberUpdatedState(aspectRatio)
    
    // For example, a 4000x3000 image gives 1.333.
    val imgAspect = imgWidth.toFloat() / imgHeight

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1A1A1A)),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(imgAspect, matchHeightConstraintsFirst = imgAspect < 1f),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = imageUri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            // Holds the target chosen at drag start for the whole gesture and is reset to None
            // when the gesture ends or is cancelled.
            var dragType by remember { mutableStateOf<DragType>(DragType.None) }

            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectDragGestures(
                            onDragStart = { offset ->
                                dragType = getDragType(offset, currentCropRect, size.width.toFloat(), size.height.toFloat())
                            },
                            onDragEnd = { dragType = DragType.None },
                            onDragCancel = { dragType = DragType.None },
                            onDrag = { change, dragAmount ->
                                if (dragType != DragType.None) {
                                    // Consumes the event only when the gesture started on a handle
                                    // or inside the rectangle; drags that start elsewhere are left
                                    // unconsumed.
                                    change.consume()
                                    // dragAmount is the pixel delta since the previous event and
                                    // is applied to currentCropRect, so deltas build up only if
                                    // the caller passes each reported rectangle back in.
                                    val newRect = calculateNewRectWithRatio(
                                        dragType,
                                        dragAmount,
                                        currentCropRect,
                                        size.width.toFloat(),
                                        size.height.toFloat(),
                                        currentAspectRatio,
                                        imgAspect
                                    )
                                    currentOnCropChange(newRect)
                                }
                            }
                        )
                    }
            ) {
                val rect = currentCropRect
                // Converts normalized edges to pixels, e.g. left 0.25 on an 800 px wide canvas is
                // 200 px.
                val left = rect.left * size.width
                val top = rect.top * size.height
                val right = rect.right * size.width
                val bottom = rect.bottom * size.height
                val rectWidth = right - left
                val rectHeight = bottom - top

                // Draw dark overlay outside crop rect
                val overlayColor = Color.Black.copy(alpha = 0.65f)
                // The top and bottom bands span the full width, while the side bands cover only
                // the crop height, so the four shaded areas never overlap.
                drawRect(color = overlayColor, topLeft = Offset.Zero, size = Size(size.width, top))
                drawRect(color = overlayColor, topLeft = Offset(0f, bottom), size = Size(size.width, size.height - bottom))
                drawRect(color = overlayColor, topLeft = Offset(0f, top), size = Size(left, rectHeight))
                drawRect(color = overlayColor, topLeft = Offset(right, top), size = Size(size.width - right, rectHeight))

                // Draw Crop rect
                val borderColor = Color.White
                drawRect(
                    color = borderColor,
                    topLeft = Offset(left, top),
                    size = Size(rectWidth, rectHeight),
                    style = Stroke(width = 2.5.dp.toPx())
                )

                // Rule of thirds
                val gridColor = Color.White.copy(alpha = 0.4f)
                val gridStroke = 1.dp.toPx()
                // Splitting the crop box into thirds puts the grid lines at one and two thirds of
                // its width and height.
                val thirdW = rectWidth / 3f
                val thirdH = rectHeight / 3f

                drawLine(color = gridColor, start = Offset(left + thirdW, top), end = Offset(left + thirdW, bottom), strokeWidth = gridStroke)
                drawLine(color = gridColor, start = Offset(left + 2f * thirdW, top), end = Offset(left + 2f * thirdW, bottom), strokeWidth = gridStroke)
                drawLine(color = gridColor, start = Offset(left, top + thirdH), end = Offset(right, top + thirdH), strokeWidth = gridStroke)
                drawLine(color = gridColor, start = Offset(left, top + 2f * thirdH), end = Offset(right, top + 2f * thirdH), strokeWidth = gridStroke)

                // L shaped handles
                val hLen = 28.dp.toPx()
                // Each handle is two thick lines running hLen inward from a corner. Each line
                // starts 1 dp outside the corner, so the two strokes overlap and close the corner.
                val hThick = 5.dp.toPx()

                // Top Left
                drawLine(color = borderColor, start = Offset(left - 1.dp.toPx(), top), end = Offset(left + hLen, top), strokeWidth = hThick)
                drawLine(color = borderColor, start = Offset(left, top - 1.dp.toPx()), end = Offset(left, top + hLen), strokeWidth = hThick)

                // Top Right
                drawLine(color = borderColor, start = Offset(right + 1.dp.toPx(), top), end = Offset(right - hLen, top), strokeWidth = hThick)
                drawLine(color = borderColor, start = Offset(right, top - 1.dp.toPx()), end = Offset(right, top + hLen), strokeWidth = hThick)

                // Bottom Left
                drawLine(color = borderColor, start = Offset(left - 1.dp.toPx(), bottom), end = Offset(left + hLen, bottom), strokeWidth = hThick)
                drawLine(color = borderColor, start = Offset(left, bottom + 1.dp.toPx()), end = Offset(left, bottom - hLen), strokeWidth = hThick)

                // Bottom Right
                drawLine(color = borderColor, start = Offset(right + 1.dp.toPx(), bottom), end = Offset(right - hLen, bottom), strokeWidth = hThick)
                drawLine(color = borderColor, start = Offset(right, bottom + 1.dp.toPx()), end = Offset(right, bottom - hLen), strokeWidth = hThick)
            }
        }
    }
}

/**
 * Hit radii are raw pixels, not dp. Corners are tested in the order top-left, top-right,
 * bottom-left, bottom-right, so the first match wins. On a 100x100 px rectangle, a touch at its
 * centre is about 70.7 px from the top-left corner, which is under 90, so it resizes from that
 * corner instead of moving the rectangle. Move mode covers the rectangle grown by 15 px on every
 * side.
 */
private fun getDragType(offset: Offset, rect: RectF, vw: Float, vh: Float): DragType {
    val x = offset.x
    val y = offset.y
    val l = rect.left * vw
    val t = rect.top * vh
    val r = rect.right * vw
    val b = rect.bottom * vh

    val handleHit = 90f
    val moveHit = 15f

    return when {
        dist(x, y, l, t) < handleHit -> DragType.TopLeft
        dist(x, y, r, t) < handleHit -> DragType.TopRight
        dist(x, y, l, b) < handleHit -> DragType.BottomLeft
        dist(x, y, r, b) < handleHit -> DragType.BottomRight
        x in (l - moveHit)..(r + moveHit) && y in (t - moveHit)..(b + moveHit) -> DragType.Move
        else -> DragType.None
    }
}

private fun dist(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    return sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))
}

/**
 * Pixel deltas are divided by the view size, e.g. 40 px on an 800 px view gives 0.05. Move keeps
 * the size and clamps the position. A resize changes only the two edges meeting at the dragged
 * corner, keeping at least 0.05 between opposite edges and staying inside 0..1.
 */
private fun calculateNewRectWithRatio(
    type: DragType,
    drag: Offset,
    old: RectF,
    vw: Float,
    vh: Float,
    fixedRatio: Float?,
    imgAspect: Float
): RectF {
    val res = RectF(old)
    val dx = drag.x / vw
    val dy = drag.y / vh

    if (type == DragType.Move) {
        val w = old.width()
        val h = old.height()
        // With width 0.5, left can range only from 0 to 0.5, so the right edge never passes 1.
        res.left = (old.left + dx).coerceIn(0f, 1f - w)
        res.top = (old.top + dy).coerceIn(0f, 1f - h)
        res.right = res.left + w
        res.bottom = res.top + h
        return res
    }

    // Returns the old instance itself rather than the copy made above.
    if (type == DragType.None) return old

    // Normal resize
    when (type) {
        DragType.TopLeft -> {
            res.left = (old.left + dx).coerceIn(0f, old.right - 0.05f)
            res.top = (old.top + dy).coerceIn(0f, old.bottom - 0.05f)
        }
        DragType.TopRight -> {
            res.right = (old.right + dx).coerceIn(old.left + 0.05f, 1f)
            res.top = (old.top + dy).coerceIn(0f, old.bottom - 0.05f)
        }
        DragType.BottomLeft -> {
            res.left = (old.left + dx).coerceIn(0f, old.right - 0.05f)
            res.bottom = (old.bottom + dy).coerceIn(old.top + 0.05f, 1f)
        }
        DragType.BottomRight -> {
            res.right = (old.right + dx).coerceIn(old.left + 0.05f, 1f)
            res.bottom = (old.bottom + dy).coerceIn(old.top + 0.05f, 1f)
        }
        else -> {}
    }

    // Apply fixed aspect ratio constraint
    if (fixedRatio != null && fixedRatio > 0f) {
        // Converts the desired pixel ratio into normalized units. A square (1) on a 4:3 image
        // needs 0.75 normalized width per unit of height, since 0.75 of 4000 and all of 3000 both
        // give 3000 px.
        val targetRectAspect = fixedRatio / imgAspect
        // An anchor of 0 marks the dragged corner as the left or top one. enforceAspectAndBounds
        // then keeps the opposite right or bottom edge in place.
        val anchorX = if (type == DragType.TopLeft || type == DragType.BottomLeft) 0f else 1f
        val anchorY = if (type == DragType.TopLeft || type == DragType.TopRight) 0f else 1f

        return enforceAspectAndBounds(res, targetRectAspect, anchorX, anchorY)
    } else {
        // Freeform normalized
        res.left = res.left.coerceIn(0f, 1f)
        res.right = res.right.coerceIn(0f, 1f)
        res.top = res.top.coerceIn(0f, 1f)
        res.bottom = res.bottom.coerceIn(0f, 1f)
    }

    return res
}

/**
 * Only shrinks: the side that is too long relative to targetRectAspect is cut down. For example, w
 * 0.6, h 0.3 and target 0.75 give w 0.225. The rectangle is then placed against the edges opposite
 * the dragged corner and shifted, not resized, back inside 0..1.
 */
private fun enforceAspectAndBounds(
    rect: RectF,
    targetRectAspect: Float,
    anchorX: Float,
    anchorY: Float
): RectF {
    var w = rect.width()
    var h = rect.height()

    if (w / h > targetRectAspect) {
        w = h * targetRectAspect
    } else {
        h = w / targetRectAspect
    }

    // Keeps each side at most the full view while preserving the ratio.
    if (w > 1f) {
        w = 1f
        h = w / targetRectAspect
    }
    if (h > 1f) {
        h = 1f
        w = h * targetRectAspect
    }

    // With right 0.9 and new w 0.225, a left-side drag gives left 0.675, so the right edge stays
    // fixed.
    var left = if (anchorX < 0.5f) rect.right - w else rect.left
    var top = if (anchorY < 0.5f) rect.bottom - h else rect.top

    // These steps only shift the rectangle. Because w and h are at most 1, it still fits
    // afterwards.
    if (left < 0f) left = 0f
    if (top < 0f) top = 0f
    if (left + w > 1f) left = 1f - w
    if (top + h > 1f) top = 1f - h

    return RectF(left, top, left + w, top + h)
}
