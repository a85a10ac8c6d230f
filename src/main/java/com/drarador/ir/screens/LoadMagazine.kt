/*
 * Fetches the backlit magazine portfolio items.
 */
package com.drarador.ir.screens

import com.drarador.ir.models.PortfolioItem
import com.drarador.ir.network.RetrofitClient

suspend fun loadMagazine(): List<PortfolioItem> {
    return try {
        RetrofitClient.apiService.getBacklitMagazine()
    } catch (e: Exception) {
        // Failures return an empty list, which looks the same as having no items.
        emptyList()
    }
}
