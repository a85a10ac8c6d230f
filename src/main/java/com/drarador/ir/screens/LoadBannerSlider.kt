/*
 * Returns the first slider for a given id.
 */
package com.drarador.ir.screens

import com.drarador.ir.models.SliderItem
import com.drarador.ir.network.RetrofitClient

suspend fun loadBannerSlider(id: Int): SliderItem? {
    return try {
        RetrofitClient.apiService.getSliders(id = id).firstOrNull()
    } catch (e: Exception) {
        // Failed requests give null, and so does an empty result.
        null
    }
}
