/*
 * Keeps one state flow per parent id, created and loaded the first time getState asks for it.
 * refresh reloads only ids already requested. loadProductsForCategory fills one category's
 * products by replacing the whole Success value, so collectors receive a new list.
 */
package com.drarador.ir.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarador.ir.network.RetrofitClient

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CategoryViewModel : ViewModel() {

    // کش جداگانه برای هر parentId
    private val _stateMap = mutableMapOf<Int?, MutableStateFlow<CategoryState>>()

    /**
     * getOrPut starts a load only when the id is first seen; later calls return the same flow in
     * whatever state it has reached.
     */
    fun getState(parentId: Int?): StateFlow<CategoryState> {
        return _stateMap.getOrPut(parentId) {
            MutableStateFlow<CategoryState>(CategoryState.Idle).also {
                loadCategories(parentId, it)
            }
        }
    }

    fun refresh(parentId: Int?) {
        // Ids never requested through getState have no flow, so refresh does nothing for them.
        val stateFlow = _stateMap[parentId] ?: return
        loadCategories(parentId, stateFlow)
    }

    // لود محصولات یه زیردسته‌ی Lazy
    fun loadProductsForCategory(parentId: Int?, categoryId: Int) {
        val current = _stateMap[parentId]?.value
        if (current !is CategoryState.Success) return

        // Returns silently if the parent list is not loaded yet or lacks the id; products already
        // set, even an empty list, are not fetched again.
        val category = current.categories.find { it.id == categoryId } ?: return

        // فقط اگه قبلاً لود نشده
        if (category.products != null) return

        viewModelScope.launch {
            try {
                val result = RetrofitClient.apiService.getHomeCategoryProducts(categoryId)

                // State is re-read after the network call because a refresh may have replaced the
                // list meanwhile; if it is no longer Success, the result is dropped.
                val latestState = _stateMap[parentId]?.value
                if (latestState is CategoryState.Success) {
                    _stateMap[parentId]?.value = CategoryState.Success(
                        categories = latestState.categories.map {
                            if (it.id == categoryId) it.copy(products = result.products)
                            else it
                        }
                    )
                }
            } catch (e: Exception) {
                // در صورت خطا به جای null، لیست خالی بذار
                val latestState = _stateMap[parentId]?.value
                if (latestState is CategoryState.Success) {
                    _stateMap[parentId]?.value = CategoryState.Success(
                        categories = latestState.categories.map {
                            // Storing an empty list on failure makes the non-null check above skip
                            // any later request for this category.
                            if (it.id == categoryId) it.copy(products = emptyList())
                            else it
                        }
                    )
                }
            }
        }
    }

    private fun loadCategories(parentId: Int?, stateFlow: MutableStateFlow<CategoryState>) {
        viewModelScope.launch {
            stateFlow.value = CategoryState.Loading

            try {
                // A null parent loads the root level from getCategoryInfo's subCategories; any
                // other id uses getCategories.
                val categories = if (parentId == null) {
                    RetrofitClient.apiService.getCategoryInfo(null).subCategories
                } else {
                    RetrofitClient.apiService.getCategories(parentId)
                }

                stateFlow.value = CategoryState.Success(categories)
            } catch (e: Exception) {
                stateFlow.value = CategoryState.Error(
                    e.localizedMessage ?: "خطا در دریافت اطلاعات از سرور"
                )
            }
        }
    }
}
