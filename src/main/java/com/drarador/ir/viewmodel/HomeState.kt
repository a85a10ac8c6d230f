/*
 * Represents the home screen as loading, idle, a successful load carrying its sliders, products,
 * banners and categories, or an error carrying a message.
 */
package com.drarador.ir.viewmodel

import com.drarador.ir.models.Category
import com.drarador.ir.models.MainImageCategory
import com.drarador.ir.models.Product
import com.drarador.ir.models.SliderItem

// State for the home screen
sealed class HomeState {
    object Loading : HomeState()
    object Idle : HomeState() // Pre-loading state
    /**
     * Categories default to an empty list, so a success can be built without them.
     */
    data class Success(
        val sliders: List<SliderItem>,
        val specialProducts: List<Product>,
        val orderBanners: Map<String, SliderItem>,
        val galleryCategories: List<MainImageCategory>,
        val categories: List<Category> = emptyList()
    ) : HomeState()
    data class Error(val message: String) : HomeState()
}
