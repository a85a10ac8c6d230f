package com.drarador.ir.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.SortOption
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel برای مدیریت وضعیت صفحه‌ی محصولات دسته‌بندی خاص.
 * این ViewModel برای هر دسته‌بندی یک State جداگانه نگهداری می‌کند.
 */
class ProductListViewModel : ViewModel() {

    // یک Cache درون‌حافظه‌ای برای ذخیره‌ی وضعیت هر دسته‌بندی
    private val _states = mutableMapOf<Int, MutableStateFlow<ProductListState>>()

    // Categories whose next page loadMore has asked for, and those whose refresh came while a
    // request was in flight.
    private val nextPageAsked = mutableSetOf<Int>()
    private val refreshAsked = mutableSetOf<Int>()

    /**
     * متدی برای دریافت جریان State هر دسته‌بندی (StateFlow).
     */
    fun getState(categoryId: Int): StateFlow<ProductListState> {
        return _states.getOrPut(categoryId) {
            MutableStateFlow(ProductListState())
        }.asStateFlow()
    }

    /**
     * متد حجیم برای مدیریت تمام منطق Pagination، Loading و API Call.
     */
    fun loadData(
        categoryId: Int,
        userId: String? = null,
        refresh: Boolean = false // اگر true باشد، Paging Reset می‌شود
    ) {
        val stateFlow = _states.getOrPut(categoryId) { MutableStateFlow(ProductListState()) }
        val currentSnap = stateFlow.value
        val pageAsked = nextPageAsked.remove(categoryId)

        // جلوگیری از لود غیرضروری: اگر داده موجود است، صفحه بعد خواسته نشده، و Loading/Refreshing نیستیم
        if (!refresh && currentSnap.products.isNotEmpty() && !pageAsked && !currentSnap.isLoading && !currentSnap.isRefreshing) {
            return
        }

        viewModelScope.launch {
            val latestState = stateFlow.value
            // isRefreshing is set during both refresh and load-more, so it marks any request in
            // flight. A later call that sees it set returns without loading; a refresh asked
            // meanwhile (a new sort asks for one) runs when that request is done.
            if (latestState.isRefreshing) {
                if (refresh) refreshAsked += categoryId
                return@launch // بلوک چند-لودینگ همزمان
            }

            // آپدیت اولیه وضعیت (سفارشی شده برای Refresh یا Load More)
            if (refresh) {
                stateFlow.value = latestState.copy(
                    isLoading = true,
                    isRefreshing = true,
                    errorMessage = null,
                    products = emptyList(), // ریست Products
                    currentPage = 1,
                    isLastPage = false
                )
            } else if (!latestState.isLastPage) {
                stateFlow.value = latestState.copy(
                    // فقط وقتی لیست خالی است isLoading روشن می‌شود
                    isLoading = latestState.products.isEmpty() || latestState.isLoading,
                    isRefreshing = true,
                    errorMessage = null
                )
            } else {
                return@launch // اگر لیست تمام شده باشد و Refresh نباشد، کاری نکن
            }

            // Re-read after the update, so effectivePage is 1 after a refresh or the bumped page
            // after loadMore.
            val currentState = stateFlow.value // وضعیت Paging صحیح را دوباره بخوان
            val effectivePage = currentState.currentPage

            // لود Subcategories و Hierarchy (فقط در اولین لود)
            val isInitialLoad = refresh || currentState.products.isEmpty()
            if (isInitialLoad) {
                try {
                    val categoryInfo = RetrofitClient.apiService.getCategoryInfo(categoryId)
                    // A failure here is ignored, and the product request still runs.
                    stateFlow.value = stateFlow.value.copy(
                        subCategories = categoryInfo.subCategories,
                        hierarchy = categoryInfo.hierarchy
                    )
                } catch (e: Exception) {
                    // نادیده گرفتن خطای Subcategory، اجازه می‌دهیم محصولات لود شوند
                }
            }

            try {
                // فراخوانی API محصولات
                val sortOption = stateFlow.value.selectedSortOption
                val response = RetrofitClient.apiService.getHomeCategoryProducts(
                    categoryId = categoryId,
                    page = effectivePage,
                    sortBy = sortOption.serverValue,
                    userId = userId?.toIntOrNull()
                )

                // به‌روزرسانی State
                // بازخوانی آخرین وضعیت پیش از به‌روزرسانی
                val stateBeforeUpdate = stateFlow.value

                // A refresh replaces the list. Any other load appends the response to the products
                // already shown.
                val newProducts = if (refresh) response.products else stateBeforeUpdate.products + response.products
                // A short page ends paging. For example, with pageSize 20, a response of 7 items
                // marks the last page. If the final page holds exactly 20, one more request is
                // needed, and it returns 0 items.
                val isLastPage = response.products.size < response.pageSize

                stateFlow.value = stateBeforeUpdate.copy(
                    isLoading = false,
                    isRefreshing = false,
                    products = newProducts,
                    currentPage = effectivePage,
                    isLastPage = isLastPage,
                )
            } catch (e: Exception) {
                // مدیریت خطا
                val stateBeforeUpdate = stateFlow.value
                // On failure the existing products are kept, and a failed next page is undone so
                // that the next loadMore asks for the same page again.
                stateFlow.value = stateBeforeUpdate.copy(
                    isLoading = false,
                    isRefreshing = false,
                    currentPage = if (!refresh && effectivePage > 1) effectivePage - 1 else stateBeforeUpdate.currentPage,
                    errorMessage = "خطا در دریافت محصولات: ${e.localizedMessage ?: "مشکل در اتصال به سرور"}"
                )
            }
            if (refreshAsked.remove(categoryId)) loadData(categoryId, userId, refresh = true)
        }
    }

    /**
     * مدیریت Pagination: بارگذاری صفحه بعدی.
     */
    fun loadMore(categoryId: Int, userId: String? = null) {
        // A category that was never loaded or observed has no state, so there is nothing to page.
        val stateFlow = _states[categoryId] ?: return
        val currentState = stateFlow.value

        if (!currentState.isLastPage && !currentState.isRefreshing && !currentState.isLoading) {
            // The page is bumped before loadData, which reads currentPage as the page to fetch. The
            // asked page also gets past the early-return guard in loadData.
            stateFlow.value = currentState.copy(currentPage = currentState.currentPage + 1)
            nextPageAsked += categoryId
            loadData(categoryId = categoryId, userId = userId, refresh = false)
        }
    }

    /**
     * مدیریت Sort Option: تغییر ترتیب نمایش.
     */
    fun updateSortOption(categoryId: Int, sortOption: SortOption, userId: String? = null) {
        val stateFlow = _states.getOrPut(categoryId) { MutableStateFlow(ProductListState()) }

        if (stateFlow.value.selectedSortOption != sortOption) {
            // The sort is stored before the refresh, because the request reads selectedSortOption
            // from the state.
            stateFlow.value = stateFlow.value.copy(selectedSortOption = sortOption)

            // فراخوانی مجدد Load Data با Refresh Flag
            loadData(categoryId = categoryId, userId = userId, refresh = true)
        }
    }

    /**
     * متد کمکی برای Refresh.
     */
    fun refresh(categoryId: Int, userId: String? = null) {
        loadData(categoryId, userId, refresh = true)
    }
}
