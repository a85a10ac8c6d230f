/*
 * Closed set of category loading states; success holds the fetched category list, error a readable
 * message.
 */
package com.drarador.ir.viewmodel

import com.drarador.ir.models.Category

sealed class CategoryState {
    object Idle    : CategoryState()
    object Loading : CategoryState()
    data class Success(val categories: List<Category>) : CategoryState()
    data class Error(val message: String)              : CategoryState()
}
