/*
 * Drives a gallery screen that shows one category's subcategories and a page of its images, and
 * keeps a breadcrumb trail of the categories opened on the way. navigateToCategory and
 * navigateBack first set the current category and trail, then call loadGallery. loadGallery either
 * serves a cached first page or fetches categories and images in parallel and publishes Loading,
 * Success or Error through state. Every finished load is cached, but it is shown only if its
 * category is still current, so replies that arrive late are dropped. refreshCategoryThumbnail
 * reloads one category entry inside the shown Success state and in the cache.
 */
package com.drarador.ir.viewmodel

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.MainImageCategory
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GalleryViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    private val _state = MutableStateFlow<GalleryState>(GalleryState.Loading)
    val state: StateFlow<GalleryState> = _state.asStateFlow()

    /**
     * A stored -1 counts as no category, so the screen opens at the root.
     */
    private val initialCategoryId: Int? = savedStateHandle.get<Int>("categoryId")?.takeIf { it != -1 }
    private val initialTitle: String? = savedStateHandle.get<String>("title")

    /**
     * Fetches that finish compare their category with this value and are discarded on a mismatch.
     */
    private val _currentCategoryId = MutableStateFlow<Int?>(initialCategoryId)
    val currentCategoryId: StateFlow<Int?> = _currentCategoryId.asStateFlow()

    // Breadcrumb stack: Pair(ID, Title)
    private val _categoryStack = MutableStateFlow<List<Pair<Int?, String>>>(
        if (initialCategoryId == null) listOf(null to "آرشیو تصاویر")
        else listOf(null to "آرشیو تصاویر", initialCategoryId to (initialTitle ?: "آرشیو"))
    )
    /**
     * The root entry with a null ID always stays at index 0, and navigateBack relies on this.
     */
    val categoryStack: StateFlow<List<Pair<Int?, String>>> = _categoryStack.asStateFlow()

    // Cache: Category ID -> Success State (Categories + First page images)
    private val _stateCache = mutableMapOf<Int?, GalleryState.Success>()

    init {
        loadGallery(initialCategoryId)
    }

    /**
     * A cache hit returns at once without a Loading state. Pages above 1 and forceRefresh always
     * fetch, and a later page replaces the shown images rather than adding to them.
     */
    fun loadGallery(catId: Int? = _currentCategoryId.value, page: Int = 1, forceRefresh: Boolean = false) {
        if (!forceRefresh && page == 1 && _stateCache.containsKey(catId)) {
            _state.value = _stateCache[catId]!!
            return
        }

        viewModelScope.launch {
            _state.value = GalleryState.Loading
            try {
                coroutineScope {
                    // If the category fetch fails, the result is an empty list, so the images can
                    // still be shown.
                    val categoriesDeferred = async {
                        try {
                            RetrofitClient.apiService.getMainImageCategories(parentId = catId)
                        } catch (e: Exception) {
                            emptyList<MainImageCategory>()
                        }
                    }
                    // If the image fetch fails, the whole coroutineScope fails and the outer catch
                    // publishes an Error.
                    val imagesDeferred = async {
                        // 24 images per page
                        RetrofitClient.apiService.getGallery(categoryId = catId, page = page, pageSize = 24)
                    }

                    val categories = categoriesDeferred.await()
                    val response = imagesDeferred.await()
                    
                    val successState = GalleryState.Success(
                        categories = categories,
                        images = response.images.shuffled(),
                        total = response.total ?: 0
                    )
                    
                    if (page == 1) {
                        // The cache is written even when the user has already left, so returning
                        // to that category later is instant.
                        _stateCache[catId] = successState
                    }
                    
                    // A reply for a category the user has already left is not shown.
                    if (catId == _currentCategoryId.value) _state.value = successState
                }
            } catch (e: Exception) {
                if (catId == _currentCategoryId.value) _state.value = GalleryState.Error(e.localizedMessage ?: "خطا در دریافت اطلاعات")
            }
        }
    }

    fun navigateToCategory(id: Int?, name: String) {
        _currentCategoryId.value = id
        if (id != null) {
            val currentStack = _categoryStack.value
            // Example: with trail [root, 5, 9], navigating to 5 finds index 1 and keeps [root, 5],
            // while navigating to 12 gives [root, 5, 9, 12].
            val existingIndex = currentStack.indexOfFirst { it.first == id }
            if (existingIndex != -1) {
                // Return to ancestor
                _categoryStack.value = currentStack.take(existingIndex + 1)
            } else {
                _categoryStack.value = currentStack + (id to name)
            }
        } else {
            // A null ID always means the root, so the trail is cut back to just the root entry.
            _categoryStack.value = listOf(null to "آرشیو تصاویر")
        }
        // This can be served from the cache without any network call.
        loadGallery(id, 1)
    }

    fun navigateBack() {
        val currentStack = _categoryStack.value
        // At the root the trail has size 1, so nothing happens.
        if (currentStack.size > 1) {
            val parent = currentStack[currentStack.size - 2]
            _categoryStack.value = currentStack.dropLast(1)
            _currentCategoryId.value = parent.first
            loadGallery(parent.first, 1)
        }
    }

    /**
     * Works only while the state is Success. If the category is missing from the fresh list, the
     * fetch fails, or the state has changed meanwhile, the state stays unchanged.
     */
    fun refreshCategoryThumbnail(categoryId: Int) {
        viewModelScope.launch {
            try {
                val currentState = _state.value
                if (currentState is GalleryState.Success) {
                    // Fetch the updated category info to get the new thumbnail
                    // We fetch the list of categories for the current parent to find the one that was updated
                    val parentId = _currentCategoryId.value
                    // The fetch uses the current category as the parent, because the state being
                    // patched belongs to that category.
                    val categories = RetrofitClient.apiService.getMainImageCategories(parentId = parentId)
                    
                    val newCategory = categories.find { it.id == categoryId }
                    // Nothing is written when the screen has moved on while the request ran.
                    if (newCategory != null && _state.value === currentState) {
                        val updatedCategories = currentState.categories.map {
                            if (it.id == categoryId) newCategory else it
                        }
                        val newState = currentState.copy(categories = updatedCategories)
                        _state.value = newState
                        // The cache is updated too, so a later cache hit for this parent shows the
                        // new thumbnail.
                        _stateCache[parentId] = newState
                        Log.d("GalleryViewModel", "Refreshed thumbnail for category $categoryId")
                    }
                }
            } catch (e: Exception) {
                // A failure is only logged, and the shown state stays as it was.
                Log.e("GalleryViewModel", "Failed to refresh thumbnail", e)
            }
        }
    }
}
