/*
 * Tests AuthViewModel's account calls and CartViewModel's basket calls directly, with no screens,
 * against the server that ShopRule runs and whose store the tests both seed and inspect. Each test
 * makes a view model call, waits with idleUntil on the resulting state or callback, then checks
 * the view model, the process-wide session in MyApplication.sessionManager and the store's
 * records. The server's request count shows when a call is refused before anything is sent. The
 * helpers log in the seeded user 1, load a basket and cast it to Success, collect the cart's
 * one-shot messages, and put basket lines straight into the store.
 */
package com.drarador.ir

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.models.BasketResponse
import com.drarador.ir.stubs.LineRec
import com.drarador.ir.stubs.OrderRec
import com.drarador.ir.viewmodel.AuthState
import com.drarador.ir.viewmodel.AuthViewModel
import com.drarador.ir.viewmodel.CartState
import com.drarador.ir.viewmodel.CartViewModel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** AuthViewModel's account jobs and CartViewModel's basket jobs, called as their missing screens would, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountAndCartTest {
    /**
     * JUnit builds a new test instance, and so a new ShopRule, for each test method.
     */
    @get:Rule val shop = ShopRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * These are getters rather than stored values, so each read goes through the rule's server as
     * it is at that moment.
     */
    private val store get() = shop.server.store
    /**
     * Counts every request the server has received, including those a view model sends on its own
     * when it is built. Tests compare it to a fixed number or to a snapshot taken earlier.
     */
    private val requests get() = shop.server.server.requestCount
    /**
     * One process-wide session manager, so what AuthViewModel saves is also what the asserts and
     * any other view model read.
     */
    private val session get() = MyApplication.sessionManager

    /**
     * Returns only once the state is Verified, so later asserts can rely on currentUser and the
     * saved token being set.
     */
    private fun signedIn() = AuthViewModel().apply {
        login("09120000000", "123456")
        idleUntil { authState.value is AuthState.Verified }
    }

    /**
     * The wait also ends on Error, so a failed fetch doesn't hang the wait. The cast then throws
     * and fails the test at this point.
     */
    private fun CartViewModel.loaded(userId: String?): BasketResponse {
        fetchCart(userId)
        idleUntil { cartState.value is CartState.Success || cartState.value is CartState.Error }
        return (cartState.value as CartState.Success).data
    }

    /**
     * Collects the cart's events in its own viewModelScope into a plain list the test reads. Tests
     * call this before the operation whose message they expect.
     */
    private fun CartViewModel.events() = mutableListOf<String>().also { list -> viewModelScope.launch { events.collect { list += it } } }

    /**
     * Writes a line straight into user u1's store basket with the product's current price and
     * name, bypassing the API. The productId must exist in the store, or the !! throws.
     */
    private fun userLine(productId: Int = 1, qty: Int = 1) =
        LineRec(store.newId(), productId, 0, 6, qty, store.product(productId)!!.price, store.product(productId)!!.name).also { store.basket("u1").lines += it }

    // ---- AuthViewModel ----

    @Test
    fun loginSavesTheSessionAndMovesTheGuestBasketToTheUser() {
        val cart = CartViewModel(app)
        var added = false
        // The product is added while still a guest. The last assert shows that logging in moved it
        // into user 1's basket.
        cart.addToCart(productId = 2, quantity = 1) { ok, _ -> added = ok }
        idleUntil { added }
        val auth = signedIn()
        // Both the token and the user id are "1" for the seeded account.
        assertEquals(AuthState.Verified("1", auth.currentUser), auth.authState.value)
        assertEquals("علی", auth.currentUser!!.firstName)
        assertEquals("1", session.getAuthToken())
        assertEquals("1", session.getUser()!!.id)
        // Only product 2 is present, which comes from the guest add above. So the guest basket was
        // carried over to user 1.
        assertEquals(listOf(2), cart.loaded("1").baskets.map { it.productId })
    }

    @Test
    fun registerCreatesTheUserAndSignsThemIn() {
        val auth = AuthViewModel()
        auth.register("سارا", "احمدی", "09121111111", "pass1", "sara@example.com")
        idleUntil { auth.authState.value is AuthState.Verified }
        // The new account is expected as id 2, and its id also serves as its token.
        assertEquals("2", auth.currentUser!!.id)
        assertEquals("2", session.getAuthToken())
        assertEquals("09121111111", store.user(2)!!.mobile)
    }

    @Test
    fun registerAndLoginSendPersianDigitsAsAscii() {
        val auth = AuthViewModel()
        // The mobile number is typed in Persian digits. The store's ASCII copy below shows the
        // conversion happens before the request is sent.
        auth.register("سارا", "احمدی", "۰۹۳۵۱۲۳۴۵۶۷", "pass1")
        idleUntil { auth.authState.value is AuthState.Verified }
        assertEquals("09351234567", store.user(2)!!.mobile)
        // Logs in to the seeded user 1 with Persian digits as well.
        auth.login("۰۹۱۲۰۰۰۰۰۰۰", "123456")
        // Waits for any state other than Loading. The cast then fails the test if the login was
        // refused.
        idleUntil { auth.authState.value !is AuthState.Loading }
        assertEquals("1", (auth.authState.value as AuthState.Verified).user!!.id)
    }

    @Test
    fun forgetPasswordSendsPersianDigitsAsAsciiAndReportsUnknownUsers() {
        val auth = AuthViewModel()
        // The seeded user's mobile, in Persian digits, gives Success with the server's text. An
        // unknown email gives Error with the server's own text.
        auth.forgetPassword("۰۹۱۲۰۰۰۰۰۰۰")
        idleUntil { auth.authState.value is AuthState.Success }
        assertEquals(AuthState.Success("رمز عبور جدید برای شما ارسال شد"), auth.authState.value)
        auth.forgetPassword("nobody@example.com")
        idleUntil { auth.authState.value is AuthState.Error }
        assertEquals(AuthState.Error("کاربری با این مشخصات یافت نشد"), auth.authState.value)
    }

    @Test
    fun updateProfileSavesOnTheServerAndRefreshesTheUser() {
        val auth = signedIn()
        var result: Pair<Boolean, String?>? = null
        // The phone and postal code are given in Persian digits. The store's ASCII values below
        // prove they were converted.
        auth.updateProfile("رضا", "رضایی", null, null, "شیراز", "۰۲۱۱۲۳", "۱۱۱۱۱۱۱۱۱۱", 4) { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(true to "اطلاعات با موفقیت ذخیره شد", result)
        assertEquals("رضا", store.user(1)!!.name)
        // The profile map's keys are spelled exactly as the store records them.
        assertEquals("1111111111", store.user(1)!!.profile["postalCode"])
        assertEquals("021123", store.user(1)!!.profile["Phone"])
        // The local user and the saved session user are both rebuilt from the server's reply after
        // the save.
        assertEquals("رضا", auth.currentUser!!.firstName)
        assertEquals("فارس", session.getUser()!!.state)
        assertEquals(AuthState.Verified("1", auth.currentUser), auth.authState.value)
    }

    @Test
    fun aPrefactorUpdateSavesOnTheServerButKeepsTheCurrentUser() {
        val auth = signedIn()
        val before = auth.currentUser
        var ok = false
        // With isPrefactor set, the server record changes while currentUser and the session user
        // are left as they were.
        auth.updateProfile("حسن", null, null, null, null, null, null, null, comment = "زنگ بزنید", isPrefactor = true) { r, _ -> ok = r }
        idleUntil { ok }
        assertEquals("حسن", store.user(1)!!.name)
        assertEquals("زنگ بزنید", store.user(1)!!.profile["Comment"])
        assertEquals(before, auth.currentUser)
        assertEquals("علی", session.getUser()!!.firstName)
    }

    @Test
    fun updateProfileWithoutAUserFailsWithoutACall() {
        val auth = AuthViewModel()
        // Waits for the site-info request sent when the view model is built, so that request is
        // finished before the count is checked.
        idleUntil { auth.siteInfo != null }
        var result: Pair<Boolean, String?>? = null
        auth.updateProfile("a", "b", null, null, null, null, null, null) { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(false to "کاربر یافت نشد", result)
        assertEquals(AuthState.Error("کاربر یافت نشد"), auth.authState.value)
        // That single request is the site-info fetch, so updateProfile refused locally without
        // calling the server.
        assertEquals(1, requests)
    }

    @Test
    fun logoutClearsTheSession() {
        val auth = signedIn()
        // The asserts run without waiting, so logout clears its state synchronously.
        auth.logout()
        assertNull(auth.currentUser)
        assertNull(session.getUser())
        assertNull(session.getAuthToken())
        assertEquals(AuthState.Idle, auth.authState.value)
    }

    @Test
    fun fetchSiteInfoReadsTheServersInfo() {
        val auth = AuthViewModel()
        idleUntil { auth.siteInfo != null }
        assertEquals("021-88000000", auth.siteInfo!!.phone)
        // The map is replaced in the store, and fetchSiteInfo must read it again rather than keep
        // the first result.
        store.siteInfo = store.siteInfo + ("phone" to "021-99999999")
        auth.fetchSiteInfo()
        idleUntil { auth.siteInfo!!.phone == "021-99999999" }
        assertEquals("استودیو چاپ و قاب", auth.siteInfo!!.siteName)
    }

    @Test
    fun refreshCountersCountsUnreadNotificationsAndTicketsOnlyForAUser() {
        val guest = AuthViewModel()
        idleUntil { guest.siteInfo != null }
        guest.refreshCounters()
        // As a guest, refreshCounters sends nothing, and the count stays at the one site-info
        // request.
        assertEquals(1, requests)
        val auth = signedIn()
        auth.refreshCounters()
        // The wait is on the tickets count only. The unread count of 2 is then expected to be set
        // as well.
        idleUntil { auth.ticketsCount > 0 }
        assertEquals(2, auth.unreadNotificationsCount)
        assertEquals(1, auth.ticketsCount)
    }

    @Test
    fun handleLoginSuccessReturnsToTheCartWithAPendingMessageOrGoesHome() {
        val cart = CartViewModel(app)
        val auth = signedIn()
        // The back stack is Home, Cart, Login, so a successful login should pop back to Cart.
        val nav = navTo(Screen.Cart.route, Screen.Login.route)
        handleLoginSuccess(nav, cart, auth, mutableStateOf(auth.authState.value))
        assertEquals(Screen.Cart.route, nav.currentDestination!!.route)
        assertEquals("ورود با موفقیت انجام شد", cart.pendingMessage)
        // handleLoginSuccess also resets the auth state to Idle after handling it.
        assertEquals(AuthState.Idle, auth.authState.value)

        val other = CartViewModel(app)
        // The back stack is Home, Login with no Cart in it, so success goes Home, drops Login from
        // the stack and leaves no pending message.
        val nav2 = navTo(Screen.Login.route)
        // A new Verified state is passed here because the first call reset the view model's own
        // state to Idle.
        handleLoginSuccess(nav2, other, auth, mutableStateOf(AuthState.Verified("1", auth.currentUser)))
        assertEquals(Screen.Home.route, nav2.currentDestination!!.route)
        assertFalse(nav2.currentBackStack.value.any { it.destination.route == Screen.Login.route })
        assertNull(other.pendingMessage)
    }

    /**
     * Builds a real NavHostController with a ComposeNavigator and a three-route graph that starts
     * at Home. It then navigates through the given routes in order, so the back stack is Home
     * followed by those routes.
     */
    private fun navTo(vararg routes: String) = NavHostController(app as Context).apply {
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = Screen.Home.route) {
            listOf(Screen.Home, Screen.Cart, Screen.Login).forEach { composable(it.route) {} }
        }
        routes.forEach { navigate(it) }
    }

    // ---- CartViewModel ----

    @Test
    fun fetchCartLoadsTheUsersBasketAndAGuestsEmptyOne() {
        userLine(1, 2)
        val basket = CartViewModel(app).loaded("1")
        assertEquals(listOf(1 to 2), basket.baskets.map { it.productId to it.quantity })
        // Two units of product 1 at 320,000 each give 640,000. With no promo, the discounted total
        // is the same.
        assertEquals(640_000L, basket.allPrice)
        assertEquals(640_000L, basket.totals.totalSumPriceWithDiscount)
        // A null user id loads a guest basket, which is empty here.
        assertTrue(CartViewModel(app).loaded(null).baskets.isEmpty())
    }

    @Test
    fun aFailedBasketIsAnErrorForAUserButEmptyForAGuest() {
        val user = CartViewModel(app)
        // The same failed reply gives an Error for a signed-in user. For a guest, it gives an
        // empty Success.
        shop.failNext("Basket/List", 404)
        user.fetchCart("1")
        idleUntil { user.cartState.value is CartState.Error }
        assertEquals(CartState.Error("خطا در دریافت اطلاعات سبد خرید"), user.cartState.value)
        val guest = CartViewModel(app)
        shop.failNext("Basket/List", 404)
        guest.fetchCart(null)
        idleUntil { guest.cartState.value is CartState.Success }
        assertTrue((guest.cartState.value as CartState.Success).data.baskets.isEmpty())
    }

    @Test
    fun addToCartKeepsTheGuestsTempIdAndShowsTheItemWithItsTotal() {
        val cart = CartViewModel(app)
        var result: Pair<Boolean, String>? = null
        cart.addToCart(productId = 1, quantity = 2) { ok, msg -> result = ok to msg }
        idleUntil { result != null && (cart.cartState.value as? CartState.Success)?.data?.baskets?.isNotEmpty() == true }
        assertEquals(true to "محصول با موفقیت به سبد خرید اضافه شد", result)
        // The temp id saved in shop_prefs must equal the single id the store issued, so it came
        // from the server's reply.
        val tempId = app.getSharedPreferences("shop_prefs", Context.MODE_PRIVATE).getString("temp_id", null)
        assertEquals(store.tempIds.keys.single(), tempId)
        var totals = (cart.cartState.value as CartState.Success).data.totals
        assertEquals(2 to 640_000L, totals.totalQuantity to totals.totalSumPrice)

        result = null
        // A second, fresh view model reads the saved temp id from the preferences and sends it
        // with its add.
        CartViewModel(app).addToCart(productId = 1, quantity = 1) { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        // Drains the recorded requests without waiting and keeps the Basket/Add bodies in order.
        // The first add carries no TempID, and the second carries the saved one.
        val adds = generateSequence { shop.server.server.takeRequest(0, TimeUnit.SECONDS) }
            .filter { it.path!!.endsWith("Basket/Add") }.map { it.body.readUtf8() }.toList()
        assertFalse(adds.first().contains("TempID"))
        assertTrue(adds.last().contains("TempID=$tempId"))
        // The store still holds one temp id, so the second add reused the guest basket instead of
        // starting a new one.
        assertEquals(1, store.tempIds.size)
        totals = cart.loaded(null).totals
        // Quantities 2 + 1 = 3, and 3 × 320,000 = 960,000, which shows both view models' adds
        // reached the same guest basket.
        assertEquals(3 to 960_000L, totals.totalQuantity to totals.totalSumPrice)
    }

    @Test
    fun addToCartWithoutProductOrSizeFailsWithoutACall() {
        var result: Pair<Boolean, String>? = null
        // A product id and size id of 0 are refused before any request. The zero count also shows
        // that building a CartViewModel sends nothing.
        CartViewModel(app).addToCart(productId = 0, sizeId = 0, quantity = 1) { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(false to "شناسه محصول یا سایز معتبر نیست", result)
        assertEquals(0, requests)
    }

    @Test
    fun updateQuantityChangesTheLineOrReportsTheServersRefusal() {
        val line = userLine()
        val cart = CartViewModel(app)
        val events = cart.events()
        cart.updateQuantity(line.id, 4, "1")
        idleUntil { (cart.cartState.value as? CartState.Success)?.data?.baskets?.singleOrNull()?.quantity == 4 }
        // The store's line object itself changed, so the update went through the server.
        assertEquals(4, line.quantity)
        // The server refuses a quantity of 0. Its message arrives as an event, and the line keeps
        // its 4.
        cart.updateQuantity(line.id, 0, "1")
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("تعداد باید حداقل ۱ باشد"), events)
        assertEquals(4, line.quantity)
    }

    @Test
    fun deleteItemRemovesTheLineAndSaysSo() {
        val line = userLine()
        // A second line, for product 3, so the delete should leave exactly one line.
        userLine(3)
        val cart = CartViewModel(app)
        val events = cart.events()
        // The basket is loaded first, so the Success state exists for the wait condition's cast.
        cart.loaded("1")
        cart.deleteItem(line.id, "1")
        idleUntil { events.isNotEmpty() && (cart.cartState.value as CartState.Success).data.baskets.size == 1 }
        assertEquals(listOf("محصول از سبد خرید حذف شد"), events)
        assertEquals(listOf(3), store.basket("u1").lines.map { it.productId })
    }

    @Test
    fun aPromoCodeDiscountsTheBasketAndRemoveDiscountTakesItOff() {
        userLine()
        val cart = CartViewModel(app)
        var result: Pair<Boolean, String>? = null
        cart.applyPromoCode("OFF10", "1") { ok, msg -> result = ok to msg }
        // OFF10 takes 32,000 off one 320,000 line, which is 10%, leaving an allPrice of 288,000.
        idleUntil { (cart.cartState.value as? CartState.Success)?.data?.giftPrice == 32_000L }
        assertEquals(true to "کد تخفیف با موفقیت اعمال شد", result)
        assertEquals("OFF10", cart.appliedCouponCode)
        assertEquals(288_000L, (cart.cartState.value as CartState.Success).data.allPrice)

        result = null
        // Removing the discount clears the store's promo and restores allPrice to 320,000.
        cart.removeDiscount("1") { ok, msg -> result = ok to msg }
        idleUntil { (cart.cartState.value as CartState.Success).data.giftPrice == 0L }
        assertEquals(true to "کد تخفیف حذف شد", result)
        assertNull(cart.appliedCouponCode)
        assertNull(store.basket("u1").promo)
        assertEquals(320_000L, (cart.cartState.value as CartState.Success).data.allPrice)
    }

    @Test
    fun anUnknownPromoCodeClearsTheAppliedOne() {
        userLine()
        val cart = CartViewModel(app)
        var result: Pair<Boolean, String>? = null
        cart.applyPromoCode("WELCOME", "1") { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals("WELCOME", cart.appliedCouponCode)
        result = null
        // A refused code clears the previously applied WELCOME instead of leaving it in place.
        cart.applyPromoCode("OLD20", "1") { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(false to "کد تخفیف معتبر نیست", result)
        assertNull(cart.appliedCouponCode)
    }

    @Test
    fun applyDiscountToInvoiceDiscountsTheOrderAndLeavesTheCart() {
        // The order is put straight into the store for user 1 at 400,000, with no discount and no
        // lines.
        val order = OrderRec(store.newId(), 1, emptyList(), 400_000, 0, null).also { store.orders += it }
        val cart = CartViewModel(app)
        var result: Pair<Boolean, String>? = null
        cart.applyDiscountToInvoice(order.id, "WELCOME") { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(true to "کد تخفیف روی فاکتور اعمال شد", result)
        assertEquals("WELCOME" to 50_000L, order.code to order.discount)
        // The cart state stays Idle, so discounting an invoice neither loads nor changes the
        // basket.
        assertEquals(CartState.Idle, cart.cartState.value)
        cart.applyDiscountToInvoice(9999, "WELCOME") { ok, msg -> result = ok to msg }
        // The result still holds the earlier success until the callback runs, so the wait is on
        // first == false rather than on non-null.
        idleUntil { result!!.first == false }
        assertEquals("سفارش یافت نشد", result!!.second)
    }

    @Test
    fun createOrderFromTheLoadedBasketSendsTheCouponAndClearsIt() {
        userLine(1, 2)
        val cart = CartViewModel(app)
        // createOrder works from the loaded basket. The last test shows it refuses to run without
        // one.
        cart.loaded("1")
        var applied = false
        cart.applyPromoCode("OFF۱۰", "1") { ok, _ -> applied = ok } // typed in Persian digits
        idleUntil { applied && (cart.cartState.value as CartState.Success).data.giftPrice > 0 }
        var result: Triple<Boolean, String, Int?>? = null
        cart.createOrder("1") { ok, msg, id -> result = Triple(ok, msg, id) }
        idleUntil { result != null }
        val order = store.orders.single()
        assertEquals(Triple(true, "سفارش با موفقیت ثبت شد", order.id), result)
        assertEquals(listOf(1 to 2), order.lines.map { it.productId to it.quantity })
        // The code reaches the order in ASCII digits. Its discount of 64,000 is 10% of 2 ×
        // 320,000.
        assertEquals("OFF10" to 64_000L, order.code to order.discount)
        assertNull(cart.appliedCouponCode)
        assertTrue(store.basket("u1").lines.isEmpty())
        // Ordering empties the store's basket and clears its promo on the server side, as well as
        // the local coupon.
        assertNull(store.basket("u1").promo)
    }

    @Test
    fun createOrderWithoutALoadedBasketFailsWithoutACall() {
        var result: Triple<Boolean, String, Int?>? = null
        CartViewModel(app).createOrder("1") { ok, msg, id -> result = Triple(ok, msg, id) }
        idleUntil { result != null }
        // No basket was loaded, so the call is refused locally with a null order id and no
        // request.
        assertEquals(Triple(false, "سبد خرید در دسترس نیست", null), result)
        assertEquals(0, requests)
    }

    @Test
    fun showMessageReachesTheEventCollector() {
        val cart = CartViewModel(app)
        val events = cart.events()
        cart.showMessage("پیام آزمایشی")
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("پیام آزمایشی"), events)
    }
}
