/*
 * Runs a real CustomizationViewModel against the test shop server and reads its current state
 * through s. ShopRule has order 0, so it wraps the compose rule: the server is up, and
 * HomeViewModel's cache is cleared, before any content is set. The view model's loads finish
 * through Robolectric's paused main looper, so choose and the refetch steps poll with idleUntil
 * until the loading flags drop and data appears. Every id and price asserted comes from the
 * server's store. The last two tests render SizeSelectionScreen over the same view model and check
 * what its confirm button writes back into the state.
 */
package com.drarador.ir.viewmodel

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.ShopRule
import com.drarador.ir.idleUntil
import com.drarador.ir.models.toEnglishDigits
import com.drarador.ir.network.SessionManager
import com.drarador.ir.screens.SizeSelectionScreen
import com.drarador.ir.stubs.FrameRec
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** CustomizationViewModel against the stand-in: order types, images, options, pricing, the custom order and SizeSelectionScreen's rules. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CustomizationTest {
    @get:Rule(order = 0) val shop = ShopRule()
    @get:Rule(order = 1) val compose = createComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built when JUnit creates the test instance, before any rule's before step runs; each test
     * gets a new instance and so a new view model.
     */
    private val vm = CustomizationViewModel()
    private val s get() = vm.state.value

    private fun choose(type: String) {
        vm.updateOrderType(type)
        // Frame types fill frames and panel or print types fill sizes, so the wait needs both
        // loads finished and at least one of the two lists filled.
        idleUntil { !s.isLoadingFrames && !s.isLoadingOptions && (s.frames.isNotEmpty() || s.availableSizes.isNotEmpty()) }
    }

    private fun frameOne() = vm.updateFrame(1, "قاب چوبی کلاسیک", "چوب", "باریک", "قهوه‌ای", null, 0.0)

    @Test
    fun orderTypeLoadsFramesOrSizes() {
        // Each frame-based type maps to its own frame ids in the store, and each choice leaves
        // sizes empty until a frame is picked.
        mapOf("قاب عکس پاسپارتو" to listOf(1, 3), "لایت باکس" to listOf(5), "تابلو شاسی معلق" to listOf(6),
            "تابلو دکوراتیو" to listOf(4), "ملزومات قاب" to listOf(1, 2, 3)).forEach { (type, ids) ->
            choose(type)
            assertEquals(type, ids, s.frames.map { it.id })
            assertTrue(s.availableSizes.isEmpty() && !s.isFrameDone)
        }
        // The last choice was "ملزومات قاب", yet orderType reads "قاب عکس", so for that choice the
        // view model records a different type name from the one it was given.
        assertEquals("قاب عکس", s.orderType)
        choose("تابلو شاسی")
        assertEquals(listOf("20x30", "30x40", "40x50", "50x70", "60x90"), s.availableSizes.map { it.name })
        // Index 1 is 30x40, listed at 520,000.
        assertEquals(520_000L, s.availableSizes[1].price)
        assertTrue(s.frames.isEmpty() && s.isFrameDone)
        choose("چاپ عکس")
        assertEquals(listOf("10x15", "13x18", "20x30", "30x40"), s.availableSizes.map { it.name })
        vm.updateSize(30, 40, 3, 120_000.0, 40603)
        // Called without waiting, because choosing the current type again must change nothing: the
        // chosen size stays.
        vm.updateOrderType("چاپ عکس")
        assertTrue("same type again keeps the selection", s.isSizeDone && s.selectedSizeId == 3)
    }

    @Test
    fun imagesAreAddedRemovedAndRefetchFrames() {
        choose("قاب عکس")
        // Before any image is chosen, no price entry carries haveImage; after updateImage the
        // frames are fetched again and every entry must carry it, with frame 1 at size 3 priced at
        // 320,000.
        assertTrue(s.frames.flatMap { it.prices!! }.none { it.haveImage })
        vm.updateImage("file:///a.jpg", 7)
        idleUntil { s.frames.isNotEmpty() && s.frames.flatMap { it.prices!! }.all { it.haveImage } }
        assertEquals(320_000L, s.frames.first { it.id == 1 }.prices!!.first { it.sizeId == 3 }.finalPrice)
        assertEquals(mapOf("file:///a.jpg" to 7), s.imageArchiveMap)
        vm.addImages(listOf("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"), listOf(1, 2, 3))
        assertEquals(listOf("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"), s.selectedImages)
        // Existing entries keep their archive id, so a stays 7 even though 1 was passed for it; b
        // and c take 2 and 3.
        assertEquals(mapOf("file:///a.jpg" to 7, "file:///b.jpg" to 2, "file:///c.jpg" to 3), s.imageArchiveMap)
        vm.removeImage("file:///a.jpg")
        // Removing the selected image moves the selection to the next image.
        assertEquals("file:///b.jpg", s.selectedImageUri)
        assertFalse("file:///a.jpg" in s.imageArchiveMap)
        vm.updateSize(30, 40, 3, 320_000.0, 153)
        vm.updateImages(listOf("file:///c.jpg"))
        // Replacing the images resets the size step and clears framePrice to 0.
        assertTrue(s.selectedImages == listOf("file:///c.jpg") && s.isImageDone && !s.isSizeDone && s.framePrice == 0.0)
        vm.removeImage("file:///c.jpg")
        // Removing the last image leaves nothing selected and undoes the image step.
        assertTrue(s.selectedImageUri == null && !s.isImageDone)
    }

    @Test
    fun printTypeAndThicknessRefetchPanelSizes() {
        choose("تابلو شاسی")
        vm.updateSize(30, 40, 3, 520_000.0, 10623)
        // A new print type undoes the size step and fetches sizes again; the test waits on the
        // priceId because the new one, 10313, marks the refetched list, here priced at 596,000.
        vm.updatePrintType("متالیک")
        assertFalse(s.isSizeDone)
        idleUntil { s.availableSizes.getOrNull(1)?.priceId == 10313 }
        assertEquals(596_000L, s.availableSizes[1].price)
        // Thickness refetches in the same way: 30x40 moves to priceId 10333 at 912,000.
        vm.updateThickness("30 میلیمتر")
        idleUntil { s.availableSizes.getOrNull(1)?.priceId == 10333 }
        assertEquals(912_000L, s.availableSizes[1].price)
    }

    @Test
    fun selectionsSetStateAndPrice() {
        choose("قاب عکس پاسپارتو")
        frameOne()
        assertEquals(listOf(11, 12), s.availableColors.map { it.id })
        val opt = s.availableSizes.first { it.name == "30x40" }
        // Each size carries two prices: 240,000 plain and 300,000 with passepartout.
        assertTrue(opt.price == 240_000L && opt.pricePasparto == 300_000L && opt.priceId == 103 && s.isFrameDone)
        vm.updateColor(12, "طلایی")
        vm.updateSize(30, 40, opt.id, opt.pricePasparto.toDouble(), opt.priceId)
        vm.updatePassepartout(Color.White, 5f, 50_000.0, "سفید")
        vm.updateServices(1, "پشت‌بند", 2, "آویز", 30_000.0)
        vm.updateRetouching(true)
        vm.updateGift(true)
        vm.updateQuantity(2)
        assertTrue(s.isColorDone && s.isPassepartoutDone && s.isServicesDone && s.isGift && s.selectedFrameColorId == 12)
        assertEquals(740_000.0, vm.getTotalPrice(), 0.0)
        // Both outer sizes exceed the 30 x 40 artwork by the same 12.6, so the added border is
        // equal on width and height.
        assertEquals(42.6f, vm.getOuterWidth(), 0.001f)
        assertEquals(52.6f, vm.getOuterHeight(), 0.001f)
        vm.addImage("file:///a.jpg")
        vm.refreshFrameData()
        // After an image is added, the refetched 30x40 entry becomes priceId 153 with a
        // passepartout price of 400,000, replacing 103 at 300,000.
        idleUntil { s.availableSizes.any { it.priceId == 153 } }
        assertEquals(400_000L, s.availableSizes.first { it.priceId == 153 }.pricePasparto)
    }

    @Test
    fun submitSendsTheOrderWithItsImage() {
        // The 2048 bytes are checked later as the size of the uploaded file part.
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        choose("قاب عکس پاسپارتو")
        frameOne()
        vm.updateColor(12, "طلایی")
        // The local file is sent as a file part, the https URL is sent in the Images field, and
        // the single archive id 7 is sent as ArchiveIds.
        vm.addImages(listOf("file://${file.path}", "https://img.example/p.jpg"), listOf(7))
        vm.updateSize(30, 40, 3, 300_000.0, 103)
        vm.updatePassepartout(Color.White, 5f, 0.0, "سفید")
        var result: Pair<Boolean, String>? = null
        vm.submitCustomOrder(app, "1") { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(true to "سفارش با موفقیت ثبت شد", result)
        val order = shop.server.store.customOrders.single()
        val f = order.fields.mapValues { it.value.joinToString() }
        // Fields are joined with "|", with "-" for any field that is missing; Color.White is sent
        // as #FFFFFFFF, and RndCode must match the session's code.
        assertEquals("قاب عکس پاسپارتو|1|3|103|1|12|3|#FFFFFFFF|7|https://img.example/p.jpg|${SessionManager(app).getRndCode()}",
            listOf("OrderType", "UserId", "SizeId", "PriceId", "FrameID", "ColorID", "PrintType", "PassepartoutColorHex", "ArchiveIds", "Images", "RndCode")
                .joinToString("|") { f[it] ?: "-" })
        // With a passepartout price of 0 and a quantity of 1, the total is just the 300,000 size
        // price.
        assertEquals("300000.0", f["TotalPrice"])
        assertEquals(listOf("images" to 2048L), order.files.map { it.name to it.size })
    }

    @Test
    fun orderWithoutSizeOrReadableImageIsStillSent() {
        choose("چاپ عکس")
        vm.addImage("file:///missing/none.jpg")
        var ok: Boolean? = null
        vm.submitCustomOrder(app, null) { r, _ -> ok = r }
        idleUntil { ok != null }
        val order = shop.server.store.customOrders.single()
        // An unreadable image still lets the order go through, with no file part and no SizeId
        // field.
        assertTrue(ok!! && order.files.isEmpty() && order.field("SizeId") == null)
        // A null user id is sent as "0", the missing thickness as "0", and the total as "0.0".
        assertEquals(listOf("چاپ عکس", "0", "0", "0.0"), listOf("OrderType", "UserId", "ThicknessType", "TotalPrice").map { order.field(it) })
    }

    @Test
    fun totalPriceOfAPhotoPrintCountsEveryImage() {
        choose("چاپ عکس")
        vm.addImages(listOf("file:///1.jpg", "file:///2.jpg", "file:///3.jpg"))
        assertEquals("no size yet", 0.0, vm.getTotalPrice(), 0.0)
        vm.updateSize(30, 40, 3, 120_000.0, 40603)
        vm.updateQuantity(2)
        // 120,000 per print times 3 images times a quantity of 2 gives 720,000.
        assertEquals(720_000.0, vm.getTotalPrice(), 0.0)
        choose("قاب عکس")
        vm.updateSize(30, 40, 3, 240_000.0, 103)
        // For a frame type, a chosen size alone gives a total of 0 until a frame is also picked.
        assertEquals("a frame type needs its frame", 0.0, vm.getTotalPrice(), 0.0)
    }

    @Test
    fun persistentDataAndReset() {
        vm.loadPersistentData(app)
        val rnd = SessionManager(app).getRndCode()!!
        assertEquals(rnd, s.rndCode)
        choose("چاپ عکس")
        vm.updateQuantity(3)
        vm.resetState()
        // Reset returns every field to its default except rndCode, which is kept.
        assertEquals(CustomizationState(rndCode = rnd), s)
    }

    private fun screen(type: String, setup: () -> Unit = {}): () -> Unit {
        choose(type)
        setup()
        compose.setContent { SizeSelectionScreen(onBackClick = {}, viewModel = vm) }
        compose.waitForIdle()
        // Returns the click on the confirm button, so a test can change the fields first and
        // confirm afterwards.
        return { compose.onNodeWithText("تایید و استفاده از این اندازه").performClick(); compose.waitForIdle() }
    }

    private fun typeSize(w: Int, h: Int) {
        // The width field comes first and the height field second among the text-input nodes.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("$w")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("$h")
    }

    @Test
    fun sizeScreenUsesListedPriceOrEstimatesCustomSize() {
        val confirm = screen("تابلو شاسی")
        confirm()
        // Confirming without typing keeps the listed 30x40 entry: 520,000, size 3 and priceId
        // 10623.
        assertEquals(listOf(520_000.0, 3, 10623), listOf(s.framePrice, s.selectedSizeId, s.selectedPriceId))
        typeSize(35, 30)
        confirm()
        // 35x30 is 1050 cm², between 20x30 (600 cm² at 350,000) and 30x40 (1200 cm² at 520,000).
        // Interpolating by area gives 350,000 + 170,000 × 450/600 = 477,500, and × 1.05 that is
        // 501,375; a custom size also drops the listed ids.
        assertEquals(501_375.0, s.framePrice, 0.01)
        assertTrue(s.selectedSizeId == null && s.selectedPriceId == null && s.artWidth == 35 && s.isSizeDone)
        typeSize(100, 100)
        confirm()
        // Above the largest size, 60x90 (5400 cm²), its price per cm² is applied to the full area
        // and then multiplied by 1.05.
        assertEquals(1_650_000.0 / 5400 * 10_000 * 1.05, s.framePrice, 0.01)
        typeSize(10, 10)
        confirm()
        // Below the smallest size, 20x30 (600 cm²), its price per cm² is used in the same way.
        assertEquals(350_000.0 / 600 * 100 * 1.05, s.framePrice, 0.01)
    }

    @Test
    fun sizeScreenSortsByThePassepartoutPrice() {
        val store = shop.server.store
        val f = store.frames[0]
        // Reversing frame 0's prices in the store shows that the screen's order comes from
        // sorting, not from the store's order.
        store.frames[0] = FrameRec(f.id, f.name, f.printType, f.prices.reversed(), f.colors)
        val confirm = screen("قاب عکس پاسپارتو") { frameOne() }
        assertEquals("30x40", s.availableSizes[2].name)
        // Reads each price text in the unmerged tree, converts Persian digits, and keeps only the
        // digits.
        val shown = compose.onAllNodesWithText("تومان", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
            .map { n -> n.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString().toEnglishDigits().filter { it.isDigit() }.toLong() }
        // The prices shown are the passepartout prices, in ascending order.
        assertEquals(listOf(112_000L, 187_000L, 300_000L, 412_000L, 600_000L), shown)
        confirm()
        assertEquals(300_000.0, s.framePrice, 0.0)
    }
}
