/*
 * Tests whole flows through the real screens: MainActivity is launched with ActivityScenario under
 * Robolectric with native graphics and driven through Compose semantics nodes. ShopRule is the
 * outer rule and the Compose rule, with a StandardTestDispatcher, the inner one. Tests find nodes
 * by text, content description, click action or text-input action, tap the map through FakeMaps,
 * and check both what the screen shows and what the store now holds. Session state is written
 * directly to sign in, and the seeded update and popups are removed unless a test is about those
 * dialogs. Every launched scenario is closed after the test.
 */
package com.drarador.ir

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.drarador.ir.models.UserProfile
import com.drarador.ir.stubs.FakeMaps
import com.drarador.ir.stubs.UserRec
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CustomizationViewModel
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The jobs that run through the screens, from MainActivity, against the shop's stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainAppTest {
    /**
     * Order 0 makes ShopRule the outer rule, so it is set up before the Compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0) val shop = ShopRule()
    /**
     * An empty Compose rule, since the content comes from the launched activity rather than
     * setContent.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val store get() = shop.server.store
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** A test's screen left running (mid-load, or open) would keep the next test from idling. */
    @After fun close() {
        compose.waitForIdle()
        scenarios.forEach { it.close() }
    }

    private fun start(): MainActivity {
        var activity: MainActivity? = null
        // onActivity runs the block on the main thread before returning, so activity is already
        // set when the !! reads it.
        scenarios += ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity!!
    }

    /** Without the seed's update and popups, unless a test is about them. */
    private fun launch(dialogs: Boolean = false): MainActivity {
        // Removing versions above 40 and clearing the popups keeps the update dialog and popups
        // from covering the screen under test.
        if (!dialogs) {
            store.versions.removeAll { it.code > 40 }
            store.popups.clear()
        }
        return start()
    }

    private fun signIn() {
        // Signs in by writing the user and token straight into the session, without a login
        // request. The token "1" matches user 1's id.
        MyApplication.sessionManager.saveUser(
            UserProfile("1", "علی", "رضایی", null, null, "09120000000", state = "تهران", city = "تهران",
                address = "تهران، خیابان ولیعصر", postalCode = "1234567890")
        )
        MyApplication.sessionManager.saveAuthToken("1")
    }

    /**
     * Requiring a click action tells a button apart from a title or label with the same text.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Clears the field first, so typing again replaces the text instead of appending to it.
     */
    private fun SemanticsNodeInteraction.type(text: String) = apply { performTextClearance(); performTextInput(text) }

    private fun openMenu(item: String) {
        // Waits for the home title first so the menu icon exists, then waits for the item to
        // appear in the opened menu.
        compose.waitForText(Screen.Home.title)
        compose.onNodeWithContentDescription("User Menu").performClick()
        compose.waitForText(item)
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun homeShowsTheSeedData() {
        launch()
        compose.waitForText("قاب رومیزی چوبی")
        listOf("چاپ عکس با کیفیت بالا", "تابلو شاسی", "محصولات ویژه", "طبیعت", "تابلو کودک").forEach {
            // Index 0 because the same text may appear on several nodes.
            compose.onAllNodesWithText(it)[0].assertExists()
        }
    }

    @Test
    fun homeRetriesAfterAFailedLoad() {
        // With the server down before launch, the first load fails and the retry button appears.
        shop.server.shutdown()
        launch()
        compose.waitForText("تلاش مجدد")
        shop.restart()
        // The store is read again after the restart, so the update is removed from whatever the
        // restarted server holds.
        store.versions.removeAll { it.code > 40 }
        button("تلاش مجدد").performClick()
        compose.waitForText("محصولات ویژه")
    }

    @Test
    fun logInShowsTheServersMessageThenReturnsHomeSignedIn() {
        launch()
        openMenu("ورود")
        field("موبایل یا ایمیل").type("09120000000")
        // A wrong password first, so the server's error message must be shown before the correct
        // one is tried.
        field("رمز عبور").type("000000")
        button("ورود").performClick()
        compose.waitForText("رمز عبور اشتباه است")
        field("رمز عبور").type("123456")
        button("ورود").performClick()
        // The menu now shows the user's full name, and the addresses entry is checked to exist in
        // that signed-in menu.
        openMenu("علی رضایی")
        compose.onNodeWithText(Screen.Addresses.title).assertExists()
    }

    @Test
    fun registerCreatesTheUserAndSignsIn() {
        launch()
        openMenu("ثبت‌نام")
        compose.waitForText("نام خانوادگی")
        field("نام").type("مریم")
        field("نام خانوادگی").type("احمدی")
        field("موبایل").type("09350000000")
        field("رمز عبور").type("secret1")
        button("ثبت‌نام").performClick()
        openMenu("مریم احمدی")
        // The store holds the new user with the mobile and password exactly as typed.
        assertTrue(store.users.any { it.mobile == "09350000000" && it.password == "secret1" })
    }

    @Test
    fun contactUsShowsTheSiteInfo() {
        launch()
        openMenu("تماس با ما")
        compose.waitForText("021-88000000")
        compose.onNodeWithText("شنبه تا پنجشنبه ۹ تا ۲۰").assertExists()
    }

    @Test
    fun addressesListsTheUsersAddressesAndASwipeDeletes() {
        signIn()
        launch()
        openMenu("آدرس‌ها")
        compose.waitForText("محل کار")
        compose.onNodeWithText("خانه").assertExists()
        // A left swipe deletes the row. The wait ends once its text is gone, and then the store
        // must have lost address 2.
        compose.onNodeWithText("محل کار").performTouchInput { swipeLeft() }
        compose.waitFor { compose.onAllNodesWithText("محل کار").fetchSemanticsNodes().isEmpty() }
        assertFalse(store.addresses.any { it.id == 2 })
    }

    @Test
    fun addressesFollowTheSignedInUser() {
        signIn()
        val activity = launch()
        // The same AuthViewModel instance the activity's screens use, so logins made here change
        // the screen's user.
        val auth = ViewModelProvider(activity)[AuthViewModel::class.java]
        store.users += UserRec(2, "مریم", "احمدی", "09350000000", "maryam@example.com", "secret1")
        // User 1's address list is held back 1000 ms while the user switches to user 2, who has
        // none.
        shop.slowNext("Addresses", 1000)
        openMenu("آدرس‌ها")
        compose.runOnUiThread { auth.login("09350000000", "secret1") }
        compose.waitForText("هنوز هیچ آدرسی ثبت نکرده‌اید")
        idleAfter(1500) // user 1's late list
        compose.waitForIdle()
        // User 1's late list, arriving after the switch, must not show up for user 2.
        assertTrue(compose.onAllNodesWithText("محل کار").fetchSemanticsNodes().isEmpty())
        compose.runOnUiThread { auth.login("09120000000", "123456") }
        compose.waitForText("محل کار")
        // A failed list for user 2 must show the error rather than user 1's earlier addresses.
        shop.failNext("Addresses", 500)
        compose.runOnUiThread { auth.login("09350000000", "secret1") }
        compose.waitForText("خطا در دریافت آدرس‌ها")
        assertTrue(compose.onAllNodesWithText("محل کار").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theStarSetsTheDefaultAddress() {
        signIn()
        launch()
        openMenu("آدرس‌ها")
        compose.waitForText("محل کار")
        compose.onNodeWithContentDescription("پیش‌فرض").performClick()
        compose.waitFor { store.addresses.single { it.isDefault }.id == 2 }
        // After the tap, address 2 is the store's single default, and a single star remains on
        // screen.
        compose.waitFor { compose.onAllNodesWithContentDescription("پیش‌فرض").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun aBlankFieldStopsTheSaveAndASearchedPlaceReachesTheNewAddress() {
        signIn()
        launch()
        openMenu("آدرس‌ها")
        compose.waitForText("محل کار")
        compose.onNodeWithContentDescription("افزودن").performClick()
        compose.waitForText("ذخیره آدرس")
        button("ذخیره آدرس").performClick()
        // Saving with blank fields shows the validation message instead of saving.
        compose.waitForText("لطفاً تمامی فیلدها را پر کنید")
        field("عنوان آدرس (مثلاً خانه، محل کار)").type("ویلا")
        compose.waitFor { FakeMaps.marker != null }
        // A map tap opens the place search once the map's marker exists.
        compose.runOnUiThread { FakeMaps.tapMap(LatLng(0.0, 0.0)) }
        compose.waitForText("جستجوی محل")
        field("جستجوی محل").type("مشهد")
        compose.onNodeWithContentDescription("جستجو").performClick()
        // The search for the typed place moves the camera, and the wait ends at that latitude. The
        // saved address must carry it.
        compose.waitFor { FakeMaps.camera.target.latitude == 36.2605 }
        button("تایید انتخاب روی نقشه").performClick()
        compose.waitForText("ذخیره آدرس")
        button("ذخیره آدرس").performClick()
        compose.waitFor { store.addresses.any { it.title == "ویلا" } }
        val saved = store.addresses.single { it.title == "ویلا" }
        assertEquals(36.2605, saved.lat!!, 1e-9)
    }

    @Test
    fun editShowsTheStoredAddressAndSavesAPointTappedOnTheMap() {
        signIn()
        launch()
        openMenu("آدرس‌ها")
        compose.waitForText("محل کار")
        compose.onAllNodesWithContentDescription("ویرایش")[0].performClick()
        compose.waitForText("2234567890")
        compose.onNodeWithText("محل کار").assertExists()
        // The edit form is filled from the stored address 2. Its city text appears on exactly two
        // nodes.
        compose.onAllNodesWithText("اصفهان").assertCountEquals(2)
        compose.waitFor { FakeMaps.marker != null }
        compose.runOnUiThread { FakeMaps.tapMap(LatLng(0.0, 0.0)) }
        compose.waitForText("جستجوی محل")
        // A second tap picks the point that the save must store, while the title stays unchanged.
        compose.runOnUiThread { FakeMaps.tapMap(LatLng(32.7, 51.7)) }
        button("تایید انتخاب روی نقشه").performClick()
        compose.waitForText("ذخیره آدرس")
        button("ذخیره آدرس").performClick()
        compose.waitFor { store.addresses.single { it.id == 2 }.lat == 32.7 }
        assertEquals("محل کار", store.addresses.single { it.id == 2 }.title)
    }

    @Test
    fun anOrderBannerOpensSizesAndConfirmSetsTheOrdersSizeAndPrice() {
        val activity = launch()
        compose.waitForText("تابلو شاسی")
        // filterToOne keeps only the clickable one among the nodes with this text.
        compose.onAllNodesWithText("تابلو شاسی").filterToOne(hasClickAction()).performClick()
        compose.waitForText("۳۰x۴۰")
        compose.onNodeWithText("۳۰x۴۰").performClick()
        button("تایید و استفاده از این اندازه").performClick()
        compose.waitForText("محصولات ویژه")
        // CustomizationViewModel is read from the activity's provider, so it is the same instance
        // the size screen filled.
        val state = ViewModelProvider(activity)[CustomizationViewModel::class.java].state.value
        assertEquals(30 to 40, state.artWidth to state.artHeight)
        assertEquals(520_000.0, state.framePrice, 0.0)
    }

    @Test
    fun aCustomSizeBetweenSizesPricedAgainstTheirAreaIsEstimatedBetweenThem() {
        // Swaps two sizes' dimensions so that the larger one is priced below the smaller one.
        store.sizes[2] = "40x50"; store.sizes[4] = "20x30" // 40x50 now costs less than 20x30
        val activity = launch()
        compose.waitForText("تابلو شاسی")
        compose.onAllNodesWithText("تابلو شاسی").filterToOne(hasClickAction()).performClick()
        compose.waitForText("۴۰x۵۰")
        // Types 30 into both of the first two text fields, giving a custom 30×30 size.
        compose.onAllNodes(hasSetTextAction()).apply { get(0).type("30"); get(1).type("30") }
        button("تایید و استفاده از این اندازه").performClick()
        compose.waitForText("محصولات ویژه")
        val state = ViewModelProvider(activity)[CustomizationViewModel::class.java].state.value
        assertEquals(30 to 30, state.artWidth to state.artHeight)
        // The estimate must be about 672,000, within 1.0.
        assertEquals(672_000.0, state.framePrice, 1.0)
    }

    /**
     * Color.luminance gives a value from 0 for black to 1 for white.
     */
    private fun luminance(shot: Bitmap, x: Float, y: Float) = Color.luminance(shot.getPixel(x.toInt(), y.toInt()))

    @Test
    fun darkModeReadsLightOnDarkAndSurvivesARestart() {
        val activity = launch()
        openMenu("حالت تاریک")
        assertTrue(MyApplication.sessionManager.isDarkMode())
        compose.onNodeWithText(Screen.ContactUs.title).performClick()
        compose.waitForText("021-88000000")
        val contact = saveShot(activity.window.decorView, File("target/shots/dark-contact-us.png"))
        // A pixel near the bottom centre of the contact screen must be nearly black in dark mode.
        assertTrue(luminance(contact, contact.width / 2f, contact.height - 10f) < 0.1)
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("محصولات ویژه")
        compose.waitForIdle()
        val title = compose.onAllNodesWithText("محصولات ویژه")[0].fetchSemanticsNode().boundsInWindow
        val home = saveShot(activity.window.decorView, File("target/shots/dark-home.png"))
        // The background just left of the title must be dark, while its lightest pixel inside the
        // title's bounds must be above 0.6, so the text is light.
        assertTrue(luminance(home, title.left - 8, title.center.y) < 0.1)
        val lightest = (title.left.toInt() until title.right.toInt()).maxOf { x ->
            (title.top.toInt() until title.bottom.toInt()).maxOf { y -> luminance(home, x.toFloat(), y.toFloat()) }
        }
        assertTrue("title's lightest pixel $lightest", lightest > 0.6)
        // Starts a second activity. Both trees now have a menu icon, and index 1 is taken as the
        // new one.
        start()
        compose.waitFor { compose.onAllNodesWithContentDescription("User Menu").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithContentDescription("User Menu")[1].performClick()
        compose.waitForText("حالت تاریک")
        // The toggle is on in the new activity, so the dark-mode choice outlived the first one.
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test
    fun anOlderVersionGetsTheUpdateDialog() {
        val activity = launch(dialogs = true)
        compose.waitForText("نسخه جدید 2.5.0")
        button("بروزرسانی").performClick()
        // The update button fires an ACTION_VIEW intent, which Robolectric records as the next
        // started activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity?.action)
        button("بعداً").performClick()
        // Dismissing the update with the later button lets the first popup appear.
        compose.waitForText("جشنواره تابستانه")
    }

    @Test
    fun aRequiredUpdateCantBeDismissedAndHoldsBackThePopups() {
        // A required update shows no later button and keeps the popups from appearing at all.
        store.versions.last().required = true
        launch(dialogs = true)
        compose.waitForText("نسخه جدید 2.5.0")
        assertTrue(compose.onAllNodesWithText("بعداً").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("جشنواره تابستانه").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun popupsComeOneByOneAndASignedInReadIsMarked() {
        signIn()
        store.versions.removeAll { it.code > 40 }
        launch(dialogs = true)
        compose.waitForText("جشنواره تابستانه")
        button("متوجه شدم").performClick()
        // For a signed-in user, confirming popup 1 records user 1 in its readBy set on the server.
        compose.waitFor { store.popups.single { it.id == 1 }.readBy.contains(1) }
        compose.waitForText("چاپ عکس فوری")
        // Popups come one at a time. The dont-show-again button on the second one brings up the
        // third.
        button("دیگر نشان نده").performClick()
        compose.waitForText("کد تخفیف")
    }
}
