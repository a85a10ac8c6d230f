package com.drarador.ir

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.stubs.FakeMaps
import com.drarador.ir.stubs.ShopServer
import com.drarador.ir.viewmodel.HomeViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The shop's stand-in server on base_url's port and the stand-in map, around each test; the
 * home screen's process-wide cache is emptied so every test starts as a fresh launch.
 */
class ShopRule : ExternalResource() {
    var server = ShopServer()
        private set
    private val port get() = Uri.parse(ApplicationProvider.getApplicationContext<Context>().getString(R.string.base_url)).port

    /** A server that comes up again (a new one: a stopped MockWebServer can't restart). */
    fun restart() {
        server.shutdown()
        server = ShopServer().also { it.start(port) }
    }

    /** The next request whose path holds [path] gets [code] instead of the stand-in's answer. */
    fun failNext(path: String, code: Int) = next(path) { _, _ -> MockResponse().setResponseCode(code) }

    /** The next request whose path holds [path] gets the stand-in's answer [ms] late. */
    fun slowNext(path: String, ms: Long) = next(path) { real, request -> real.dispatch(request).setHeadersDelay(ms, TimeUnit.MILLISECONDS) }

    private fun next(path: String, answer: (Dispatcher, RecordedRequest) -> MockResponse) {
        val real = server.server.dispatcher
        val done = AtomicBoolean()
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains(path) && done.compareAndSet(false, true)) answer(real, request)
                else real.dispatch(request)
        }
    }

    override fun before() {
        server.start(port)
        FakeMaps.install()
        HomeViewModel::class.java.declaredFields.filter { it.name.startsWith("cached") || it.name == "isMainDataLoaded" }.forEach {
            it.isAccessible = true
            it.set(null, if (it.type == java.lang.Boolean.TYPE) false else null)
        }
    }
    override fun after() {
        server.shutdown()
        FakeMaps.uninstall()
        // Robolectric drops what is still queued on the main looper after a test; among it can be
        // Compose's pending apply of snapshot changes, which would then never run again.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Lets a late answer of [slowNext] arrive, then runs what it posted to the main looper. */
fun idleAfter(ms: Long) {
    Thread.sleep(ms)
    idleUntil { true }
}

/** Runs what waits on the paused main looper until the condition holds. */
fun idleUntil(ms: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $ms ms" }
        Thread.sleep(20)
    }
}

/** Waits while running the main looper and the compose rule's clock and effects. */
@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitFor(ms: Long = 10_000, condition: () -> Boolean) = waitUntil(ms) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, ms: Long = 10_000) =
    waitFor(ms) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** View.draw into a bitmap (needs @GraphicsMode(NATIVE)), written as a PNG. */
fun saveShot(view: View, file: File): Bitmap {
    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bmp))
    file.parentFile?.mkdirs()
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return bmp
}
