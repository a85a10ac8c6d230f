/*
 * Loads sliders for id 0 and falls back to all sliders if none come back; network errors pass to
 * the caller.
 */
package com.drarador.ir.screens

import android.util.Log
import com.drarador.ir.models.SliderItem
import com.drarador.ir.network.RetrofitClient

suspend fun loadSliders(): List<SliderItem> {
    val appSliders = RetrofitClient.apiService.getSliders(0)
    if (appSliders.isNotEmpty()) return appSliders
    Log.d("HomeScreen", "App sliders empty, trying all sliders")
    return RetrofitClient.apiService.getSliders()
}
