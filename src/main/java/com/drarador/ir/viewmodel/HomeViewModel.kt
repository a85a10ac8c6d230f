/*
 * Loads the home screen's sliders, order banners, gallery categories, special products and home
 * categories from the API and publishes them together as one HomeState flow. loadData is the entry
 * point: it answers from the companion-object cache when that cache is filled for the same user,
 * and otherwise requests in parallel only the parts not yet cached (or all of them on refresh).
 * The home page data is requested on every network load. The cache lives in the companion object,
 * so every instance of this view model shares it for the life of the process.
 * refreshCategoryThumbnail and loadCategoryProducts act only once a Success state exists, patching
 * one gallery category or filling one home category's products.
 */
package com.drarador.ir.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.Category
import com.drarador.ir.models.MainImageCategory
import com.drarador.ir.models.Product
import com.drarador.ir.models.SliderItem
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    /**
     * Starts as Idle and is written only inside this class; observers get the read-only view
     * below.
     */
    private val _state = MutableStateFlow<HomeState>(HomeState.Idle)
    val state: StateFlow<HomeState> = _state.asStateFlow()

    /**
     * Remembered by loadData so loadCategoryProducts sends the same user; a null or non-numeric id
     * becomes a null userId through toIntOrNull.
     */
    private var currentUserId: String? = null

    companion object {
        // Global cache
        private var cachedSliders: List<SliderItem>? = null
        private var cachedSpecialProducts: List<Product>? = null
        private var cachedOrderBanners: Map<String, SliderItem>? = null
        private var cachedGalleryCategories: List<MainImageCategory>? = null
        private var cachedHomeCategories: List<Category>? = null
        private var cachedUserId: String? = null
        /**
         * Set only after a network load has published Success; together with cachedUserId it
         * decides whether loadData can skip the network.
         */
        private var isMainDataLoaded = false
    }

    fun loadData(userId: String?, forceRefresh: Boolean = false) {
        currentUserId = userId

        // A cache hit returns at once, only for the user whose data was cached; another user's
        // home data is fetched again.
        if (isMainDataLoaded && !forceRefresh && cachedUserId == userId) {
            _state.value = HomeState.Success(
                sliders = cachedSliders ?: emptyList(),
                specialProducts = cachedSpecialProducts ?: emptyList(),
                orderBanners = cachedOrderBanners ?: emptyMap(),
                galleryCategories = cachedGalleryCategories ?: emptyList(),
                categories = cachedHomeCategories ?: emptyList()
            )
            Log.d("HomeViewModel", "Loaded from memory cache (No network call)")
            return
        }

        // A network load runs when no full load has finished yet, on a forced refresh, or when the
        // user id differs from the cached one.
        viewModelScope.launch {
            // A refresh over existing data keeps the old content on screen instead of flashing
            // Loading.
            if (_state.value !is HomeState.Success) {
                _state.value = HomeState.Loading
            }

            try {
                // coroutineScope ties the async children together, so a failure in any request
                // cancels the others and is rethrown into the catch below.
                coroutineScope {
                    // A cacheable part is requested only when missing or forced; a null deferred
                    // means the cached value is reused as is.
                    val slidersDeferred = if (cachedSliders == null || forceRefresh) {
                        async { RetrofitClient.apiService.getSliders(type = 0, ids = null) }
                    } else null

                    val bannersDeferred = if (cachedOrderBanners == null || forceRefresh) {
                        val orderIds = "2149,2140,2141,2144,2168,2142,2143,2146,2148"
                        async { RetrofitClient.apiService.getSliders(type = null, ids = orderIds) }
                    } else null

                    val archiveCatsDeferred = if (cachedGalleryCategories == null || forceRefresh) {
                        async { RetrofitClient.apiService.getMainImageCategories(parentId = null) }
                    } else null

                    // Home page data is always fetched
                    val homeDataDeferred = async {
                        RetrofitClient.apiService.getHomePageData(limit = 10, userId = userId?.toIntOrNull())
                    }

                    // The requests already run concurrently, so awaiting them in this order only
                    // fixes the order in which the cache fields are written.
                    slidersDeferred?.let { cachedSliders = it.await() }

                    bannersDeferred?.let { deferred ->
                        val allBanners = deferred.await()
                        val idToTitleMap = mapOf(
                            2149 to "تابلو سفارشی", 2140 to "تابلو دکوراتیو", 2141 to "تابلو شاسی",
                            2144 to "قاب عکس", 2168 to "چاپ عکس", 2142 to "تابلو اصناف",
                            2143 to "تابلو مدرن", 2146 to "تابلو کودک", 2148 to "ملزومات قاب عکس"
                        )
                        // Only banners whose id appears in the map are kept, keyed by its title;
                        // order follows the response, not orderIds. For example, an item with id
                        // 2141 is stored under its title, an unlisted id is dropped, and a
                        // repeated id overwrites the earlier entry.
                        val filteredBanners = LinkedHashMap<String, SliderItem>()
                        allBanners.forEach { item -> idToTitleMap[item.id]?.let { filteredBanners[it] = item } }
                        cachedOrderBanners = filteredBanners
                    }

                    archiveCatsDeferred?.let { cachedGalleryCategories = it.await() }

                    val homeData = homeDataDeferred.await()
                    cachedSpecialProducts = homeData.specialProducts
                    cachedHomeCategories = homeData.homeCategories
                    cachedUserId = userId

                    _state.value = HomeState.Success(
                        sliders = cachedSliders ?: emptyList(),
                        specialProducts = cachedSpecialProducts ?: emptyList(),
                        orderBanners = cachedOrderBanners ?: emptyMap(),
                        galleryCategories = cachedGalleryCategories ?: emptyList(),
                        categories = cachedHomeCategories ?: emptyList()
                    )
                    // If any await above throws, this flag stays false, so the next loadData goes
                    // to the network again. Cache fields assigned before the failure keep their
                    // new values.
                    isMainDataLoaded = true
                    Log.d("HomeViewModel", "Data loaded from server and cached")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to load home page data", e)
                // A failed refresh leaves the data already shown in place; Error appears only when
                // nothing has loaded yet.
                if (_state.value !is HomeState.Success) {
                    _state.value = HomeState.Error("خطا در دریافت اطلاعات")
                }
            }
        }
    }

    /**
     * Forcing skips the cache check and refetches every cacheable part, not only the home page
     * data.
     */
    fun refresh(userId: String?) {
        loadData(userId, forceRefresh = true)
    }

    /**
     * Fetches the whole top-level category list again and swaps in only the entry with this id. It
     * does nothing without a Success state or when the response lacks the id. If
     * cachedGalleryCategories is null, it stays null and the state gets an empty gallery list.
     */
    fun refreshCategoryThumbnail(categoryId: Int) {
        viewModelScope.launch {
            try {
                val currentState = _state.value
                if (currentState is HomeState.Success) {
                    val response = RetrofitClient.apiService.getMainImageCategories(parentId = null)
                    val newCategory = response.find { it.id == categoryId }
                    if (newCategory != null) {
                        cachedGalleryCategories = cachedGalleryCategories?.map {
                            if (it.id == categoryId) newCategory else it
                        }
                        // The state is read again, so what loaded while the request ran is kept.
                        _state.value = ((_state.value as? HomeState.Success) ?: currentState).copy(
                            galleryCategories = cachedGalleryCategories ?: emptyList()
                        )
                        Log.d("HomeViewModel", "Refreshed and updated cache for category $categoryId")
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged; the state stays unchanged.
                Log.e("HomeViewModel", "Failed to refresh home thumbnail", e)
            }
        }
    }

    /**
     * Loads a home category's products lazily: a null products list means not yet loaded.
     */
    fun loadCategoryProducts(categoryId: Int) {
        val currentState = _state.value
        if (currentState !is HomeState.Success) return

        val category = currentState.categories.find { it.id == categoryId }
        // Any non-null list blocks another request, including the empty list set after a failure.
        if (category == null || category.products != null) return

        viewModelScope.launch {
            try {
                val response = RetrofitClient.apiService.getHomeCategoryProducts(
                    categoryId = categoryId,
                    userId = currentUserId?.toIntOrNull()
                )

                // The state is read again because it may have been replaced while the request ran;
                // only the matching category is updated.
                val latestState = _state.value
                if (latestState is HomeState.Success) {
                    val updatedCategories = latestState.categories.map {
                        if (it.id == categoryId) it.copy(products = response.products) else it
                    }
                    _state.value = latestState.copy(categories = updatedCategories)
                }
            } catch (e: Exception) {
                // Fall back to an empty product list for this category
                val latestState = _state.value
                if (latestState is HomeState.Success) {
                    val updatedCategories = latestState.categories.map {
                        if (it.id == categoryId) it.copy(products = emptyList()) else it
                    }
                    _state.value = latestState.copy(categories = updatedCategories)
                }
            }
        }
    }
}
