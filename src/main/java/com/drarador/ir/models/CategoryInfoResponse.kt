/*
 * Category lookup reply carrying the subcategory list and the hierarchy list, each declared empty
 * by default.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class CategoryInfoResponse(
    @SerializedName("Categories") val subCategories: List<Category> = emptyList(),
    @SerializedName("CategoryHierarchy") val hierarchy: List<Category> = emptyList()
)
