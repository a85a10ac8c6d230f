/*
 * Keeps one observable search state per query string and fills it from the remote search API one
 * page at a time. getState and loadData share the same map entry through getOrPut, so a screen can
 * start observing before or after a load begins. loadMore asks for the page after the stored
 * currentPage, and refresh forces page 1 to reload.
 */
package com.drarador.ir.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {

    // نگهدارنده حالت‌های هر جستجو به تفکیک عبارت جستجو
    private val _states = mutableMapOf<String, MutableStateFlow<SearchState>>()

    fun getState(query: String): StateFlow<SearchState> {
        return _states.getOrPut(query) { MutableStateFlow(SearchState()) }.asStateFlow()
    }

    /**
     * دریافت نتایج جستجوی اولیه یا صفحه مشخص
     */
    fun loadData(query: String, userId: String? = null, page: Int = 1, force: Boolean = false) {
        val flow = _states.getOrPut(query) { MutableStateFlow(SearchState()) }
        val current = flow.value

        // اگر صفحه ۱ باشد و استیت زنده و آماده بود، دانلود تکراری نکن؛ refresh (force) always reloads
        if (!force && page == 1 && current.products.isNotEmpty() && !current.isLoading) {
            return
        }

        viewModelScope.launch {
            if (page == 1) {
                // Page 1 clears the old list so stale results are not shown while the new request
                // runs.
                flow.value = current.copy(isLoading = true, errorMessage = null, products = emptyList())
            } else {
                // Stops a second next-page request from starting while one is still in flight, or
                // once the server reported no more pages.
                if (!current.canLoadMore || current.isNextPageLoading) return@launch
                flow.value = current.copy(isNextPageLoading = true)
            }

            try {
                val response = RetrofitClient.apiService.searchProducts(
                    query = query,
                    page = page,
                    userId = userId?.toIntOrNull()
                )

                val newList = if (page == 1) {
                    response.results
                } else {
                    val existing = flow.value.products
                    // Drops results whose id is already listed, e.g. existing ids 1,2,3 plus a
                    // page of 3,4 gives 1,2,3,4.
                    val filteredNew = response.results.filter { newItem ->
                        existing.none { it.id == newItem.id }
                    }
                    existing + filteredNew
                }

                // Reads flow.value again rather than current, so the loading flags set above are
                // the ones being replaced.
                flow.value = flow.value.copy(
                    products = newList,
                    isLoading = false,
                    isNextPageLoading = false,
                    currentPage = page,
                    canLoadMore = response.pagination.more
                )

            } catch (e: Exception) {
                // On failure the products already shown are kept and only the flags and message
                // change.
                flow.value = flow.value.copy(
                    isLoading = false,
                    isNextPageLoading = false,
                    errorMessage = "خطا در دریافت نتایج: ${e.localizedMessage ?: "مشکل در اتصال به سرور"}"
                )
            }
        }
    }

    fun loadMore(query: String, userId: String? = null) {
        // Without an existing state for this query nothing happens, so loadData must have run
        // first.
        val flow = _states[query] ?: return
        val current = flow.value
        if (current.canLoadMore && !current.isNextPageLoading && !current.isLoading) {
            // For example, currentPage 2 requests page 3.
            loadData(query, userId, current.currentPage + 1)
        }
    }

    fun refresh(query: String, userId: String? = null) {
        loadData(query, userId, 1, force = true)
    }
}
