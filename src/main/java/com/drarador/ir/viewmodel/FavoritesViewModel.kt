/*
 * Keeps a user's favorite products as Compose state. loadFavorites fetches all products for the
 * user and keeps the ones the backend flags as favorite. toggleFavorite calls the remove or add
 * endpoint, choosing by the local id set. A null user clears state on load and makes toggle do
 * nothing, and caught errors leave earlier state in place.
 */
package com.drarador.ir.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarador.ir.models.FavoriteCreateDto
import com.drarador.ir.models.Product
import com.drarador.ir.network.RetrofitClient
import kotlinx.coroutines.launch

class FavoritesViewModel : ViewModel() {
    
    /**
     * isFavorite reads only this set, so it must change together with favoriteProducts.
     */
    private val _favoriteIds = mutableStateOf<Set<Int>>(emptySet())
    
    var favoriteProducts by mutableStateOf<List<Product>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    
    fun isFavorite(productId: Int): Boolean {
        return _favoriteIds.value.contains(productId)
    }
    
    fun loadFavorites(userId: String?) {
        if (userId == null) {
            favoriteProducts = emptyList()
            _favoriteIds.value = emptySet()
            return
        }
        
        viewModelScope.launch {
            try {
                // The catch also resets this flag, so a failed request does not leave loading
                // stuck on.
                isLoading = true
                // Carica tutti i prodotti con il flag isFavorite impostato dal backend
                val allProducts = RetrofitClient.apiService.getProducts(userId = userId)
                // For example, 20 products with 3 flagged for this user give 3 favorites.
                val favs = allProducts.filter { it.isFavorite }
                favoriteProducts = favs
                _favoriteIds.value = favs.map { it.id }.toSet()
                isLoading = false
            } catch (e: Exception) {
                isLoading = false
            }
        }
    }
    
    fun toggleFavorite(productId: Int, userId: String?) {
        if (userId == null) return
        
        viewModelScope.launch {
            try {
                // The branch follows local state, so two taps made before the first reply both
                // take the same branch.
                val currentlyFavorite = isFavorite(productId)
                
                if (currentlyFavorite) {
                    // Rimuovi dai preferiti
                    val response = RetrofitClient.apiService.removeFavorite(productId, userId)
                    if (response.isSuccessful) {
                        _favoriteIds.value = _favoriteIds.value - productId
                        favoriteProducts = favoriteProducts.filter { it.id != productId }
                    }
                } else {
                    // Aggiungi ai preferiti
                    val response = RetrofitClient.apiService.addFavorite(
                        FavoriteCreateDto(userId, productId)
                    )
                    if (response.success) {
                        // The id shows as favorite at once, but the product appears only when the
                        // separate loadFavorites coroutine finishes.
                        _favoriteIds.value = _favoriteIds.value + productId
                        // Ricarica la lista per ottenere i dettagli del prodotto
                        loadFavorites(userId)
                    }
                }
            } catch (e: Exception) {
                // Errore gestito silenziosamente
            }
        }
    }
}
