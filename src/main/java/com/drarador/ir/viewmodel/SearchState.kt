package com.drarador.ir.viewmodel

import com.drarador.ir.models.Product

/**
 * حالت ترکیبی ViewModel جستجو برای مدیریت هماهنگ نتایج.
 */
data class SearchState(
    val products: List<Product> = emptyList(),
    val isLoading: Boolean = false,
    val isNextPageLoading: Boolean = false,
    val errorMessage: String? = null,
    val currentPage: Int = 1,
    val canLoadMore: Boolean = true
)
