/*
 * Builds real image inputs, either PNG files in the app cache or a MockWebServer response, then
 * passes them to ImageUtils and checks the results by decoding bytes back to sizes or by sampling
 * single pixels. Preview rendering runs on Dispatchers.IO while the test thread keeps running
 * Robolectric's paused main looper until the job completes, so anything the work posts there can
 * run. The download test captures the MediaStore insert through the shadow content resolver. The
 * text tests cover HTML stripping, digit conversion in both directions, Gson mapping of an Order
 * whose keys differ only in case, and remaining-time wording.
 */
package com.drarador.ir.utils

import android.app.Application
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.idleUntil
import com.drarador.ir.models.Order
import com.drarador.ir.models.calculateRemainingTime
import com.drarador.ir.models.stripHtml
import com.drarador.ir.models.toEnglishDigits
import com.drarador.ir.models.toPersianDigits
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** ImageUtils on real image files (native graphics) and the text helpers of models/Models.kt. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAndTextTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun bitmap(w: Int, h: Int, draw: Canvas.() -> Unit) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { Canvas(it).draw() }

    private fun png(name: String, bmp: Bitmap) = File(app.cacheDir, name).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /**
     * Decodes only to read the dimensions; bytes that are not an image give a null bitmap, and the
     * test fails with an exception rather than an assertion.
     */
    private fun size(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { it.width to it.height }

    /**
     * Only the JPEG data-URI prefix is removed, so a URI of any other image type would fail in the
     * Base64 decode.
     */
    private fun dataUriSize(uri: String) = size(Base64.decode(uri.removePrefix("data:image/jpeg;base64,"), Base64.DEFAULT))

    @Test
    fun safeUrl() {
        val host = "https://www.photostudio.example"
        // Surrounding spaces are trimmed, a rooted relative path is joined to the site host, and
        // the space is percent-encoded.
        assertEquals("$host/Content/images/a%20b.jpg", ImageUtils.getSafeUrl(" /Content/images/a b.jpg"))
        // Leading parent-directory segments are dropped instead of being resolved above the host.
        assertEquals("$host/img/x.jpg", ImageUtils.getSafeUrl("../../img/x.jpg"))
        // Non-ASCII characters in the path come out as percent-encoded UTF-8 bytes.
        assertEquals("$host/img/%DA%AF%D9%84.jpg", ImageUtils.getSafeUrl("img/گل.jpg"))
        // An absolute URL keeps its own host and query, and only the doubled slashes in its path
        // collapse.
        assertEquals("https://cdn.example/a/b.jpg?w=1", ImageUtils.getSafeUrl("https://cdn.example//a//b.jpg?w=1"))
        assertEquals("", ImageUtils.getSafeUrl(" "))
    }

    @Test
    fun compressUploadAndBase64() {
        val file = png("big.png", bitmap(1300, 1300) { drawColor(Color.BLUE) })
        val uri = Uri.fromFile(file)
        // 325 is 1300 / 4, so the compressed image is a quarter-scale decode rather than exactly
        // the 300 requested.
        assertEquals(325 to 325, size(ImageUtils.compressImage(app, uri, 300, 300)!!))
        // For this file, the upload bytes are the file's bytes unchanged.
        assertArrayEquals(file.readBytes(), ImageUtils.getImageBytesForUpload(app, uri))
        // 650 is 1300 / 2, so the data URI carries a half-scale JPEG.
        assertEquals(650 to 650, dataUriSize(ImageUtils.getBase64DataUri(app, uri)!!))
        assertEquals(50 to 40, dataUriSize(ImageUtils.bitmapToBase64(bitmap(50, 40) {})))
        // A file that does not exist gives null instead of throwing.
        assertNull(ImageUtils.compressImage(app, Uri.fromFile(File(app.cacheDir, "none.png"))))
    }

    private fun preview(frame: File?, crop: RectF?): Bitmap {
        val photo = png("photo.png", bitmap(300, 400) {
            drawRect(0f, 0f, 150f, 400f, Paint().apply { color = Color.RED })
            drawRect(150f, 0f, 300f, 400f, Paint().apply { color = Color.GREEN })
        })
        val job = CoroutineScope(Dispatchers.IO).async {
            ImageUtils.createFinalPreview(app, Uri.fromFile(photo), frame?.let { "file://${it.path}" }, Color.WHITE, 5f, 30, 40, crop)
        }
        // The render runs off the main thread while this loop drives the main looper; a plain
        // runBlocking here would leave work posted to the looper waiting forever.
        idleUntil { job.isCompleted }
        return runBlocking { job.await() }!!
    }

    @Test
    fun finalPreviewDrawsPhotoPassepartoutAndFrame() {
        // The frame is blue with a transparent window cleared inside a 10 px border.
        val frame = png("frame.png", bitmap(100, 125) {
            drawColor(Color.BLUE)
            drawRect(10f, 10f, 90f, 115f, Paint().apply { xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR) })
        })
        // The crop keeps only the photo's green half. The frame is scaled from 100 to 800 px, a
        // factor of 8, so its border becomes 80 px: x = 20 lands on the blue frame, x = 120 on the
        // white passepartout and x = 400 on the photo.
        val out = preview(frame, RectF(0.5f, 0f, 1f, 1f))
        assertEquals(800 to 1000, out.width to out.height)
        assertEquals(listOf(Color.BLUE, Color.WHITE, Color.GREEN), listOf(out.getPixel(20, 500), out.getPixel(120, 500), out.getPixel(400, 500)))
        // Without a frame the white at x = 20 is passepartout, and without a crop both of the
        // photo's halves show.
        val plain = preview(null, null)
        assertEquals(800 to 1000, plain.width to plain.height)
        assertEquals(listOf(Color.WHITE, Color.RED, Color.GREEN), listOf(plain.getPixel(20, 500), plain.getPixel(300, 500), plain.getPixel(500, 500)))
    }

    @Test
    fun downloadImageSavesAJpegToPictures() {
        // Serves a 64 x 48 PNG; the saved file must be named as a JPEG and must keep the 64 x 48
        // size.
        val image = Buffer().write(ByteArrayOutputStream().also { bitmap(64, 48) { drawColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        val server = MockWebServer().apply { enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(image)); start() }
        val resolver = shadowOf(app.contentResolver)
        val saved = ByteArrayOutputStream()
        // The output stream is registered for the row id the insert is expected to get, so the
        // bytes the download writes land in saved.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        runBlocking { ImageUtils.downloadImage(app, server.url("/frame.png").toString(), "frame.jpg") }
        server.shutdown()
        // single() also asserts that exactly one MediaStore row was inserted.
        val values = resolver.insertStatements.single().contentValues
        assertEquals(listOf("frame.jpg", "image/jpeg", "Pictures/PhotoStudio"),
            listOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH).map { values.getAsString(it) })
        assertEquals(64 to 48, size(saved.toByteArray()))
    }

    @Test
    fun htmlAndDigits() {
        // Tags are removed and &amp; becomes &; the result is compared after trimming.
        assertEquals("هزینه ارسال به تهران: 50,000 تومان & بیشتر", "<p>هزینه ارسال به تهران: <b>50,000</b> تومان &amp; بیشتر</p>".stripHtml().trim())
        assertEquals("سایز ۳۰x۴۰", "سایز 30x40".toPersianDigits())
        // The input mixes Persian and Arabic-Indic digit forms, and both map to ASCII.
        assertEquals("09123456789", "۰۹۱۲٣٤٥۶۷۸۹".toEnglishDigits())
    }

    @Test
    fun anOrderReadsEachKeyIntoItsOwnField() {
        // The JSON holds keys that differ only in case (Name and FirstName, address and Address,
        // Photo and photo), and each must fill its own field; the second item has no Name, so its
        // productName is null.
        val order = RetrofitClient.gson.fromJson("""{"Id": "7", "Name": "علی", "FirstName": "مریم", "state": "ارسال شده",
            "address": "خیابان ولیعصر", "Address": {"City": "تهران"},
            "Items": [{"Name": "تابلو شاسی", "Photo": "a.jpg"}, {"photo": "b.jpg"}]}""", Order::class.java)
        assertEquals(listOf("علی", "مریم", "ارسال شده", "خیابان ولیعصر", "تهران"),
            listOf(order.name, order.recipientFirstName, order.factorState, order.fullAddress, order.deliveryAddress?.city))
        assertEquals(listOf("تابلو شاسی", null), order.baskets.map { it.productName })
    }

    @Test
    fun remainingTime() {
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val hour = 3_600_000L
        // 51 hours plus ten minutes ahead must read as 2 days and 3 hours in Persian digits; the
        // ten minutes keep the count from slipping below whole hours while the test runs, and the
        // .000Z suffix is accepted.
        assertTrue(calculateRemainingTime(iso.format(Date(System.currentTimeMillis() + 51 * hour + 600_000)) + ".000Z")!!.startsWith("۲ روز و ۳ ساعت"))
        assertTrue(calculateRemainingTime(iso.format(Date(System.currentTimeMillis() + 5 * hour + 600_000)))!!.startsWith("۵ ساعت"))
        assertEquals("منقضی شده", calculateRemainingTime("2020-01-01T00:00:00"))
        // Slash dates in Persian or ASCII digits are accepted too: 1403/01/15 counts as past, and
        // 1499/01/01 as some days ahead.
        assertEquals("منقضی شده", calculateRemainingTime("۱۴۰۳/۰۱/۱۵"))
        assertTrue(calculateRemainingTime("1499/01/01")!!.contains("روز"))
        // Null input, a non-numeric month and a truncated ISO date all give null, not the expired
        // text.
        assertEquals(listOf(null, null, null), listOf(null, "1403/xx/01", "2020-01").map { calculateRemainingTime(it) })
    }
}
