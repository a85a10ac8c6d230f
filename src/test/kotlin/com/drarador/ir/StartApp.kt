package com.drarador.ir

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): a fresh install of MainActivity under Robolectric, with the shop's
 * stand-in server on base_url. It waits for the home screen's data, writes the screen to
 * target/start/home.png and prints the screen's text. Not a test: surefire's default run skips it.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val shop = ShopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.waitForText("محصولات ویژه", 30_000)
        compose.waitForText("تابلو رنگین‌کمان")
        compose.waitForIdle()
        val shot = File(System.getProperty("start.dir", "target/start"), "home.png")
        saveShot(activity.window.decorView, shot)
        println("Home screen written to ${shot.absolutePath}")
        println("Screen text:")
        // the home screen, and any dialog open over it (an update, a notification)
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { texts(it) }.forEach { println("  $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
