/*
 * Holds optional gallery metadata text fields and a nullable numeric category.
 */
package com.drarador.ir.models

data class GalleryMeta(
    val name: String?,
    val keywords: String?,
    val desc: String?,
    val Title: String?,
    val desc2: String?,
    val cat: Int?
)
