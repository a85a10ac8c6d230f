package com.drarador.ir.viewmodel

import com.drarador.ir.models.Category
import com.drarador.ir.models.Product
import com.drarador.ir.models.SortOption

// State for the product list screen
data class ProductListState(
    val products: List<Product> = emptyList(),
    val subCategories: List<Category> = emptyList(),
    val hierarchy: List<Category> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val currentPage: Int = 1,
    val isLastPage: Boolean = false,
    val selectedSortOption: SortOption = SortOption.NEWEST
)
