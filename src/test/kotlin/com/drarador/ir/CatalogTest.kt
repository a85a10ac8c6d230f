/*
 * Tests HomeViewModel, CategoryViewModel, GalleryViewModel and FavoritesViewModel, plus the
 * suspend loader functions in screens, against the catalogue held in ShopRule's store. View model
 * tests make a call, wait with idleUntil for a non-loading state, and compare ids, totals and
 * favourite flags with the seeded data. The loader functions are called directly inside
 * runBlocking. Request-count snapshots show when a result comes from a cache instead of the
 * server, and delayed replies show that late answers for a category already left are ignored.
 */
package com.drarador.ir

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import com.drarador.ir.screens.countUnreadNotifications
import com.drarador.ir.screens.loadBannerSlider
import com.drarador.ir.screens.loadDataOnLaunch
import com.drarador.ir.screens.loadMagazine
import com.drarador.ir.screens.loadSliders
import com.drarador.ir.screens.retryWhenAvailable
import com.drarador.ir.stubs.CatRec
import com.drarador.ir.stubs.ImageRec
import com.drarador.ir.stubs.SliderRec
import com.drarador.ir.utils.ConnectionState
import com.drarador.ir.viewmodel.CategoryState
import com.drarador.ir.viewmodel.CategoryViewModel
import com.drarador.ir.viewmodel.FavoritesViewModel
import com.drarador.ir.viewmodel.GalleryState
import com.drarador.ir.viewmodel.GalleryViewModel
import com.drarador.ir.viewmodel.HomeState
import com.drarador.ir.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home, category, gallery and favourite jobs and the home screen's loaders, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @get:Rule val shop = ShopRule()
    private val store get() = shop.server.store
    private val requests get() = shop.server.server.requestCount

    /**
     * The wait also ends on Error, so the cast fails the test there instead of waiting on forever.
     */
    private fun HomeViewModel.loaded(): HomeState.Success {
        idleUntil { state.value is HomeState.Success || state.value is HomeState.Error }
        return state.value as HomeState.Success
    }

    private fun GalleryViewModel.shown(): GalleryState.Success {
        idleUntil { state.value !is GalleryState.Loading }
        return state.value as GalleryState.Success
    }

    // ---- HomeViewModel ----

    @Test
    fun homeLoadDataFillsEveryList() {
        // Loading for user "1" sets favourite flags. Product 19 is one of that user's seeded
        // favourites.
        val home = HomeViewModel().apply { loadData("1") }.loaded()
        assertEquals(listOf(1, 2, 3), home.sliders.map { it.id })
        // Special products come newest first and are limited to 10 items.
        assertEquals(listOf(25, 24, 19), home.specialProducts.take(3).map { it.id })
        assertEquals(10, home.specialProducts.size)
        assertTrue(home.specialProducts.single { it.id == 19 }.isFavorite)
        assertEquals(setOf("تابلو سفارشی", "تابلو دکوراتیو", "تابلو شاسی", "قاب عکس", "چاپ عکس", "تابلو اصناف", "تابلو مدرن", "تابلو کودک",
            "ملزومات قاب عکس"), home.orderBanners.keys)
        // Order banners are keyed by name, and each maps to its banner record.
        assertEquals(2146, home.orderBanners.getValue("تابلو کودک").id)
        assertEquals(listOf(101, 102, 103), home.galleryCategories.map { it.id })
        assertEquals(listOf(11, 12, 21), home.categories.map { it.id })
    }

    @Test
    fun homeKeepsItsProcessWideCacheUntilRefresh() {
        // Fills the cache for a guest. A second view model then gets the old three sliders with no
        // new request, even though a fourth was added to the store.
        HomeViewModel().apply { loadData(null) }.loaded()
        val before = requests
        store.sliders += SliderRec(5, "اسلاید تازه", 0)
        val again = HomeViewModel()
        again.loadData(null)
        assertEquals(3, again.loaded().sliders.size)
        assertEquals(before, requests)
        // refresh skips the cache, so the new slider appears.
        again.refresh(null)
        idleUntil { (again.state.value as HomeState.Success).sliders.size == 4 }
        again.loadData("1") // another user: the cache was not filled for them
        idleUntil { (again.state.value as HomeState.Success).specialProducts.single { it.id == 19 }.isFavorite }
    }

    @Test
    fun homeLoadCategoryProductsFillsThatCategory() {
        val vm = HomeViewModel().apply { loadData(null) }
        vm.loaded()
        vm.loadCategoryProducts(11)
        idleUntil { vm.loaded().categories.first { it.id == 11 }.products != null }
        // Category 11's products come in descending id order, 14 down to 9. Category 12, which was
        // not asked for, keeps null products.
        assertEquals((14 downTo 9).toList(), vm.loaded().categories.first { it.id == 11 }.products!!.map { it.id })
        assertNull(vm.loaded().categories.first { it.id == 12 }.products)
    }

    @Test
    fun homeRefreshCategoryThumbnailTakesTheNewImage() {
        val vm = HomeViewModel().apply { loadData(null) }
        vm.loaded()
        // The new image is put first and belongs to category 112, a child of 101. 101's thumbnail
        // is expected to pick it up from there.
        store.images.add(0, ImageRec(2999, "تصویر تازه", 112))
        vm.refreshCategoryThumbnail(101)
        idleUntil { vm.loaded().galleryCategories.first { it.id == 101 }.randomImage?.id == 2999 }
    }

    // ---- The home screen's loaders in screens/ ----

    @Test
    fun slidersBannersAndMagazineLoadFromTheServer() = runBlocking {
        assertEquals(listOf(1, 2, 3), loadSliders().map { it.id })
        assertEquals("تابلو کودک", loadBannerSlider(2146)?.name)
        // An unknown banner id gives null rather than an exception.
        assertNull(loadBannerSlider(9999))
        assertEquals(5, loadMagazine().size)
        store.sliders.removeAll { it.type == 0 }
        // The result is checked against the store's own remaining count rather than a fixed
        // number.
        assertEquals(store.sliders.size, loadSliders().size)
    }

    @Test
    fun countUnreadNotificationsCountsTheUsersUnread() = runBlocking {
        // Starts at -1 so that any assignment by the function is visible.
        val count = mutableIntStateOf(-1)
        countUnreadNotifications("1", count)
        assertEquals(2, count.intValue)
        // Another user's count replaces the earlier value: 2 unread for user 1, 1 for user 7.
        countUnreadNotifications("7", count)
        assertEquals(1, count.intValue)
    }

    @Test
    fun retryWhenAvailableReloadsOnlyAfterAnErrorOnceOnline() = runBlocking {
        val loaded = mutableListOf<Int>()
        val load: suspend () -> Unit = { loaded += loadSliders().map { it.id } }
        loadDataOnLaunch(load)
        assertEquals(listOf(1, 2, 3), loaded)
        // With no error recorded, an Available connection reloads nothing. With an error but no
        // connection, nothing reloads either, so the list stays at 3 ids.
        retryWhenAvailable(ConnectionState.Available, mutableStateOf(null), load)
        retryWhenAvailable(ConnectionState.Unavailable, mutableStateOf("خطا"), load)
        assertEquals(3, loaded.size)
        // Only an error together with an Available connection runs the load again, adding three
        // more ids for 6.
        retryWhenAvailable(ConnectionState.Available, mutableStateOf("خطا"), load)
        assertEquals(6, loaded.size)
    }

    // ---- CategoryViewModel ----

    @Test
    fun categoriesLoadAtTheRootAndAChildLevelAndRefresh() {
        val vm = CategoryViewModel()
        // getState gives a separate state holder per parent id, with null for the root and 1 for
        // that category's children.
        val root = vm.getState(null)
        val child = vm.getState(1)
        idleUntil { root.value is CategoryState.Success && child.value is CategoryState.Success }
        assertEquals(listOf(1, 2, 3), (root.value as CategoryState.Success).categories.map { it.id })
        assertEquals(listOf(11, 12), (child.value as CategoryState.Success).categories.map { it.id })
        // Adds one root category and one child of 1. Refreshing both levels then gives 4 and 3
        // entries.
        store.categories += listOf(CatRec(4, "تابلو اصناف"), CatRec(13, "تابلو فانتزی", 1))
        vm.refresh(null)
        vm.refresh(1)
        idleUntil { (root.value as? CategoryState.Success)?.categories?.size == 4 && (child.value as? CategoryState.Success)?.categories?.size == 3 }
    }

    @Test
    fun loadProductsForCategoryFillsTheChosenCategory() {
        val vm = CategoryViewModel()
        val root = vm.getState(null)
        idleUntil { root.value is CategoryState.Success }
        vm.loadProductsForCategory(null, 2)
        idleUntil { (root.value as CategoryState.Success).categories.first { it.id == 2 }.products != null }
        val cats = (root.value as CategoryState.Success).categories
        // Category 2's products come newest first. Category 1, which was not asked for, stays
        // null.
        assertEquals(listOf(23, 22, 21, 20, 19), cats.first { it.id == 2 }.products!!.map { it.id })
        assertNull(cats.first { it.id == 1 }.products)
    }

    // ---- GalleryViewModel ----

    @Test
    fun galleryOpensAtTheStartCategoryOfItsSavedState() {
        // The saved state supplies the start category and its title. The stack also keeps the root
        // entry with its default title ahead of it.
        val vm = GalleryViewModel(SavedStateHandle(mapOf("categoryId" to 101, "title" to "طبیعت")))
        val s = vm.shown()
        assertEquals(listOf(null to "آرشیو تصاویر", 101 to "طبیعت"), vm.categoryStack.value)
        assertEquals(listOf(111, 112), s.categories.map { it.id })
        assertEquals(38, s.total)
        // 38 images exist under 101 but only 24 are in the first page. All of them come from its
        // child categories 111 and 112.
        assertEquals(24, s.images.size)
        assertTrue(s.images.all { it.categoryId == 111 || it.categoryId == 112 })
    }

    @Test
    fun galleryNavigatesPagesAndGoesBackFromItsCache() {
        val vm = GalleryViewModel(SavedStateHandle())
        assertEquals(listOf(101, 102, 103), vm.shown().categories.map { it.id })
        assertEquals(48, vm.shown().total)
        vm.navigateToCategory(101, "طبیعت")
        assertEquals(38, vm.shown().total)
        vm.navigateToCategory(111, "جنگل")
        assertEquals(30, vm.shown().total)
        assertEquals(listOf(null, 101, 111), vm.categoryStack.value.map { it.first })
        vm.loadGallery(111, page = 2)
        // Category 111 has 30 images, so page 2 holds the remaining 30 − 24 = 6, ids 2025 to 2030.
        assertEquals((2025..2030).toSet(), vm.shown().images.map { it.id }.toSet())
        val before = requests
        vm.navigateBack()
        assertEquals(101, vm.currentCategoryId.value)
        assertEquals(listOf(111, 112), vm.shown().categories.map { it.id })
        // Going back is served from cache, with no new request.
        assertEquals(before, requests)
        vm.navigateToCategory(null, "")
        // Navigating to a null category resets the stack to the root alone.
        assertEquals(listOf(null to "آرشیو تصاویر"), vm.categoryStack.value)
    }

    @Test
    fun lateRepliesForACategoryLeftBehindChangeNothingShown() {
        val vm = GalleryViewModel(SavedStateHandle())
        vm.shown()
        // The reply for 101 is held back 1000 ms while the user moves on to 102, whose total of 6
        // is shown.
        shop.slowNext("Info/Gallery", 1000)
        vm.navigateToCategory(101, "طبیعت")
        vm.navigateToCategory(102, "شهر")
        assertEquals(6, vm.shown().total)
        idleAfter(1500)
        // After the late reply for 101 arrives, 102's total is still shown.
        assertEquals(6, vm.shown().total)
        vm.navigateToCategory(101, "طبیعت")
        store.images.add(0, ImageRec(2999, "تصویر تازه", 112))
        // The thumbnail refresh for 112 is held back while the user moves to 102. Its late reply
        // must not change what 102 shows.
        shop.slowNext("MainImageCategories", 1000)
        vm.refreshCategoryThumbnail(112)
        vm.navigateToCategory(102, "شهر")
        idleAfter(1500)
        assertEquals(6, vm.shown().total)
    }

    @Test
    fun galleryRefreshCategoryThumbnailTakesTheNewImage() {
        val vm = GalleryViewModel(SavedStateHandle(mapOf("categoryId" to 101, "title" to "طبیعت")))
        vm.shown()
        store.images.add(0, ImageRec(2999, "تصویر تازه", 112))
        vm.refreshCategoryThumbnail(112)
        idleUntil { vm.shown().categories.first { it.id == 112 }.randomImage?.id == 2999 }
    }

    // ---- FavoritesViewModel ----

    @Test
    fun favoritesLoadToggleBothWaysAndAnswerIsFavorite() {
        val vm = FavoritesViewModel()
        vm.loadFavorites("1")
        idleUntil { vm.favoriteProducts.isNotEmpty() }
        // User 1's seeded favourites are products 2 and 19.
        assertEquals(listOf(2, 19), vm.favoriteProducts.map { it.id })
        assertTrue(vm.isFavorite(19))
        assertFalse(vm.isFavorite(3))
        vm.toggleFavorite(3, "1")
        idleUntil { vm.favoriteProducts.size == 3 }
        // The store keys favourites by integer user id. Toggling an absent product adds it on the
        // server.
        assertEquals(setOf(2, 3, 19), store.favorites[1])
        assertTrue(vm.isFavorite(3))
        // Toggling a present product removes it both in the store and in the local list.
        vm.toggleFavorite(2, "1")
        idleUntil { !vm.isFavorite(2) }
        assertEquals(setOf(3, 19), store.favorites[1])
        assertEquals(listOf(3, 19), vm.favoriteProducts.map { it.id })
    }

    @Test
    fun favoritesWithoutAUserAreEmptyWithoutACall() {
        val vm = FavoritesViewModel()
        // Loads user 1's favourites first, so there is something for a null user to clear.
        vm.loadFavorites("1")
        idleUntil { vm.favoriteProducts.isNotEmpty() }
        val before = requests
        vm.loadFavorites(null)
        vm.toggleFavorite(3, null)
        idleUntil { true }
        assertTrue(vm.favoriteProducts.isEmpty())
        assertFalse(vm.isFavorite(2))
        // Loading and toggling with a null user clear the local list without sending any request.
        assertEquals(before, requests)
    }
}
