/*
 * Pairs one hashtag's identity and product count with its products.
 */
package com.drarador.ir.models

data class HashtagWithProducts(
    val id: Int,
    val name: String,
    val slug: String,
    val productCount: Int,
    val products: List<Product> = emptyList()
)
