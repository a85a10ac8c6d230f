/*
 * Result of a favorite request; message and id stay null unless they are set.
 */
package com.drarador.ir.models

data class FavoriteResponse(
    val success: Boolean,
    val message: String? = null,
    val id: Int? = null)
