/*
 * Serialized under its property names, pairing a user's string id with a product's integer id.
 */
package com.drarador.ir.models

data class FavoriteCreateDto(
    val userId: String,
    val productId: Int)
