package com.drarador.ir.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

/**
 * Always zooms to level 15, whatever the current zoom. Call from a coroutine, since animate
 * suspends.
 */
suspend fun animateCameraToLatLng(cameraPositionState: CameraPositionState, latLng: LatLng) {
    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f) // Mencapai posisi latLng dengan zoom
    cameraPositionState.animate(cameraUpdate) // Menggunakan animate dari CameraPositionState
}
