/*
 * Renders each component in a ComponentActivity under a StandardTestDispatcher, acts on it through
 * the semantics tree, and reads the outcome in one of two ways: from the pixels the window's decor
 * view draws, or from the rect the editor writes back through its callback. The editor's rect and
 * ratio are Compose state fields of the test, so a test can reset them partway through, and the
 * editor sees the new values after the next waitForIdle. Each drag is one down, two moves with an
 * idle after each, and an up.
 */
package com.drarador.ir.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** AnimatedFavoriteButton and VisualCropEditor driven by clicks and drags (a 600 px square editor). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComponentsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private var rect by mutableStateOf(RectF(0.25f, 0.25f, 0.75f, 0.75f))
    private var ratio by mutableStateOf<Float?>(null)

    /**
     * Draws the whole window into a bitmap with native graphics and counts strongly red pixels
     * (red above 200, green and blue below 60), so the favorite icon's state can be judged by
     * colour alone.
     */
    private fun redPixels(): Int {
        val v = compose.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return px.count { android.graphics.Color.red(it) > 200 && android.graphics.Color.green(it) < 60 && android.graphics.Color.blue(it) < 60 }
    }

    @Test
    fun favoriteButtonCallsOnClickAndIconFollowsState() {
        var fav by mutableStateOf(false)
        var clicks = 0
        compose.setContent { AnimatedFavoriteButton(isFavorite = fav, onClick = { clicks++; fav = !fav }) }
        compose.waitForIdle()
        assertEquals(0, redPixels())
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitForIdle()
        assertTrue(clicks == 1 && redPixels() > 50)
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitForIdle()
        assertTrue(clicks == 2 && redPixels() == 0)
    }

    private fun editor() {
        // The 200.dp box comes out as 600 px, so the starting rect of 0.25 to 0.75 spans 150 to
        // 450 px: its bottom-right corner is at (450, 450) and its middle at (300, 300).
        compose.setContent { VisualCropEditor("file:///none.jpg", 1000, 1000, rect, { rect = it }, ratio, Modifier.size(200.dp)) }
        compose.waitForIdle()
    }

    private fun drag(from: Offset, first: Offset, then: Offset) {
        val root = compose.onRoot()
        root.performTouchInput { down(from) }
        // The idle after each move lets the editor recompose with the rect from the first step
        // before the second step arrives.
        listOf(first, then).forEach { root.performTouchInput { moveBy(it) }; compose.waitForIdle() }
        root.performTouchInput { up() }
        compose.waitForIdle()
    }

    /**
     * Compares at three decimals, so float noise under 0.0005 passes; on failure the message shows
     * the full rect.
     */
    private fun assertRect(l: Float, t: Float, r: Float, b: Float) =
        assertEquals("$rect", listOf(l, t, r, b).joinToString { "%.3f".format(it) }, listOf(rect.left, rect.top, rect.right, rect.bottom).joinToString { "%.3f".format(it) })

    @Test
    fun cropEditorResizesFromACornerAndMovesFromTheMiddle() {
        editor()
        // Moves the corner 80 px in total, which is about 0.133 of 600 px; if the whole move
        // counts, the result is 0.883, safely above the 0.8 checked, while the opposite corner
        // stays put.
        drag(Offset(450f, 450f), Offset(50f, 50f), Offset(30f, 30f))
        assertTrue("$rect", rect.left == 0.25f && rect.top == 0.25f && rect.right > 0.8f && rect.bottom > 0.8f)
        val w = rect.width()
        // A drag from the middle moves the rect and keeps its size: 110 px is about 0.18, so left
        // must pass 0.35 while the width stays within 1e-4.
        drag(Offset(300f, 300f), Offset(50f, 0f), Offset(60f, 0f))
        assertTrue("$rect", rect.left > 0.35f && rect.top == 0.25f && Math.abs(rect.width() - w) < 1e-4f)
    }

    @Test
    fun cropEditorKeepsBoundsMinimumSizeAndRatio() {
        editor()
        // Pulling the corner far past the edge stops right and bottom at exactly 1.
        drag(Offset(450f, 450f), Offset(50f, 50f), Offset(900f, 900f))
        assertRect(0.25f, 0.25f, 1f, 1f)
        // After the last drag the rect spans 150 to 600 px, so 375 is its middle; the move stops
        // at the top-left edge and keeps the 0.75 size.
        drag(Offset(375f, 375f), Offset(-50f, 0f), Offset(-900f, -900f))
        assertRect(0f, 0f, 0.75f, 0.75f)
        // The corner is now at 450 px; dragging it far up and left shrinks the rect to its minimum
        // of 0.05 rather than inverting it.
        drag(Offset(450f, 450f), Offset(-50f, -50f), Offset(-900f, -900f))
        assertRect(0f, 0f, 0.05f, 0.05f)
        rect = RectF(0.25f, 0.25f, 0.75f, 0.75f)
        // With a ratio of 2, a diagonal corner drag must keep width over height at 2 while the
        // top-left corner stays anchored.
        ratio = 2f
        compose.waitForIdle()
        drag(Offset(450f, 450f), Offset(50f, 50f), Offset(60f, 0f))
        assertTrue("$rect", rect.left == 0.25f && rect.top == 0.25f && Math.abs(rect.width() / rect.height() - 2f) < 1e-3f)
    }
}
