/*
 * Drives ProductListViewModel and SearchViewModel through their public calls and checks the
 * resulting state against the products held in the ShopRule server's store. Each test starts a
 * load, then reads state through settled or found, which hand idleUntil a condition that no
 * loading flag is set, so assertions run only after the requests finish. Tests change
 * store.products between calls to show which calls go back to the server, and they compare the
 * server's request count before and after a call to show when no request is sent. The route test
 * builds a NavHostController over the app's Screen routes instead.
 */
package com.drarador.ir

import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.drarador.ir.models.SortOption
import com.drarador.ir.viewmodel.ProductListState
import com.drarador.ir.viewmodel.ProductListViewModel
import com.drarador.ir.viewmodel.SearchState
import com.drarador.ir.viewmodel.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ProductListViewModel's paging, sort and refresh and SearchViewModel's paging, refresh and route, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProductListAndSearchTest {
    @get:Rule val shop = ShopRule()
    private val store get() = shop.server.store
    /**
     * A getter, not a stored value, so each read gives the current count; a reading taken before a
     * call and one after prove whether that call sent anything.
     */
    private val requests get() = shop.server.server.requestCount
    private val list = ProductListViewModel()
    private val search = SearchViewModel()

    private fun settled(categoryId: Int): ProductListState {
        // Both flags must be clear: a refresh and a page load are tracked separately, and reading
        // while either is set would catch a half-finished state.
        idleUntil { list.getState(categoryId).value.let { !it.isRefreshing && !it.isLoading } }
        return list.getState(categoryId).value
    }

    private fun found(query: String): SearchState {
        // Search tracks its first page and later pages with separate flags, so both are checked
        // before the state is read again.
        idleUntil { search.getState(query).value.let { !it.isLoading && !it.isNextPageLoading } }
        return search.getState(query).value
    }

    private fun ids(s: ProductListState) = s.products.map { it.id }

    // ---- ProductListViewModel ----

    @Test
    fun loadDataGivesTheFirstPageWithSubcategoriesAndHierarchy() {
        list.loadData(1, "1")
        val s = settled(1)
        // Category 1's first page is the six highest ids in descending order, which fixes the page
        // size at six for the paging tests below.
        assertEquals(listOf(18, 17, 16, 15, 14, 13), ids(s))
        assertEquals(listOf(11, 12), s.subCategories.map { it.id })
        assertEquals(listOf(1), s.hierarchy.map { it.id })
        assertFalse(s.isLastPage)
        assertNull(s.errorMessage)
    }

    @Test
    fun loadMorePagesUpToTheLastPageAndThenStops() {
        // Category 11 holds ids 14 down to 1: pages of 6, 6 and 2, so the third page is short,
        // currentPage ends at 3 and isLastPage is set.
        list.loadData(11)
        settled(11)
        list.loadMore(11)
        assertEquals(12, settled(11).products.size)
        list.loadMore(11)
        val s = settled(11)
        assertEquals((14 downTo 1).toList(), ids(s))
        assertEquals(3, s.currentPage)
        assertTrue(s.isLastPage)
        // Once isLastPage is set, loadMore must return without a request, which the unchanged
        // count shows.
        val before = requests
        list.loadMore(11)
        assertEquals(before, requests)
    }

    @Test
    fun aFailedPageIsAskedAgainByTheNextLoadMore() {
        list.loadData(11)
        settled(11)
        // Page two's request is made to fail; afterwards the state keeps page 1 and its six
        // products and only gains the error message.
        shop.failNext("HomeCategories", 503)
        list.loadMore(11)
        var s = settled(11)
        assertTrue(s.errorMessage!!.startsWith("خطا در دریافت محصولات"))
        assertEquals(1 to 6, s.currentPage to s.products.size)
        // Retrying asks for page 2 again rather than page 3: ids 14 down to 3 are twelve items,
        // currentPage is 2 and the error is cleared.
        list.loadMore(11)
        s = settled(11)
        assertEquals((14 downTo 3).toList(), ids(s))
        assertEquals(2, s.currentPage)
        assertNull(s.errorMessage)
    }

    @Test
    fun eachSortChangesTheOrderTheServerReturns() {
        list.loadData(11)
        settled(11)
        // Each list is exactly six ids, so a sort change reloads from the first page instead of
        // appending to what was shown.
        mapOf(
            SortOption.CHEAPEST to listOf(8, 2, 12, 6, 10, 4),
            SortOption.MOST_EXPENSIVE to listOf(7, 14, 3, 11, 5, 9),
            SortOption.BEST_SELLING to listOf(8, 12, 2, 4, 6, 10),
            SortOption.NEWEST to listOf(14, 13, 12, 11, 10, 9)
        ).forEach { (option, expected) ->
            list.updateSortOption(11, option)
            val s = settled(11)
            assertEquals(option, s.selectedSortOption)
            // The option's name is the assertion message, so a failure names the sort that went
            // wrong.
            assertEquals(option.name, expected, ids(s))
        }
    }

    @Test
    fun aSortChosenWhileThePageLoadsIsAppliedWhenItArrives() {
        list.loadData(1)
        idleUntil { list.getState(1).value.subCategories.isNotEmpty() } // the products' request is out
        // The default-order page is still in flight here; the final state must hold the cheapest
        // order, so the late reply is not shown under the new sort.
        list.updateSortOption(1, SortOption.CHEAPEST)
        val s = settled(1)
        assertEquals(SortOption.CHEAPEST, s.selectedSortOption)
        assertEquals(listOf(8, 2, 12, 6, 10, 4), ids(s))
    }

    @Test
    fun refreshStartsAgainFromTheFirstPage() {
        list.loadData(11)
        settled(11)
        list.loadMore(11)
        assertEquals(12, settled(11).products.size)
        list.loadData(11) // the screen's load again keeps the pages it has
        assertEquals(12, settled(11).products.size)
        // Removing id 14 from the store shows that refresh really asks the server: the first page
        // becomes 13 down to 8 and currentPage goes back to 1.
        store.products.removeAll { it.id == 14 }
        list.refresh(11)
        val s = settled(11)
        assertEquals((13 downTo 8).toList(), ids(s))
        assertEquals(1, s.currentPage)
        store.products.removeAll { it.id == 13 }
        list.loadMore(11)
        // The next page from loadMore is still pending; the result is only the fresh first page 12
        // down to 7, so that pending page is not appended after the refresh.
        list.refresh(11) // while the next page loads
        assertEquals((12 downTo 7).toList(), ids(settled(11)))
    }

    // ---- SearchViewModel ----

    @Test
    fun searchPagesUntilTheServerHasNoMore() {
        search.loadData("تابلو", "1")
        var s = found("تابلو")
        assertEquals((1..6).toList(), s.products.map { it.id })
        // The favourite flag is read per product from the reply; only product 2 is checked.
        assertTrue(s.products.single { it.id == 2 }.isFavorite)
        assertTrue(s.canLoadMore)
        // Three more pages give 6, 6, 6 and 1 items, 19 in all, ending at id 25 on page 4, where
        // canLoadMore turns false.
        repeat(3) { search.loadMore("تابلو", "1"); s = found("تابلو") }
        assertEquals(19, s.products.size)
        assertEquals(25, s.products.last().id)
        assertEquals(4, s.currentPage)
        assertFalse(s.canLoadMore)
        val before = requests
        // Called without the second argument; with canLoadMore false nothing is sent.
        search.loadMore("تابلو")
        assertEquals(before, requests)
    }

    @Test
    fun searchRefreshReloadsTheFirstPage() {
        search.loadData("تابلو")
        found("تابلو")
        search.loadMore("تابلو")
        assertEquals(12, found("تابلو").products.size)
        // Dropping id 1 makes the refreshed first page 2 to 7, and the twelve items shown before
        // collapse to one page.
        store.products.removeAll { it.id == 1 }
        search.refresh("تابلو")
        val s = found("تابلو")
        assertEquals((2..7).toList(), s.products.map { it.id })
        assertEquals(1, s.currentPage)
    }

    @Test
    fun searchAndCategoryRoutesCarryTheirTextWhole() {
        val nav = NavHostController(ApplicationProvider.getApplicationContext()).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(Screen.Search.route) {
                listOf(Screen.Search, Screen.SearchResults, Screen.Categories, Screen.ProductList, Screen.SubCategory).forEach { composable(it.route) {} }
            }
        }
        // Slash, ampersand, question mark and percent all mean something inside a route, so each
        // argument must come back exactly as given.
        val text = "قاب ۳۰/۴۰ & ?50% off"
        mapOf(Screen.SearchResults.createRoute(text) to "query", Screen.Categories.createRoute(1, text) to "title",
            Screen.ProductList.createRoute(text, 1) to "categoryName", Screen.SubCategory.createRoute(1, text) to "title").forEach { (route, arg) ->
            nav.navigate(route)
            // The route is the assertion message, so a failure shows which screen split or changed
            // the text.
            assertEquals(route, text, nav.currentBackStackEntry!!.arguments!!.getString(arg))
        }
    }

    @Test
    fun aSearchWithNoMatchIsEmptyWithoutAnError() {
        // A query with no matches must end empty with paging off and no error message.
        search.loadData("ناموجود")
        val s = found("ناموجود")
        assertTrue(s.products.isEmpty())
        assertFalse(s.canLoadMore)
        assertNull(s.errorMessage)
    }
}
