/*
 * Suspends while the camera animates to centre on the coordinate, with the zoom set to 15 whatever
 * the current level.
 */
package com.drarador.ir.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

private suspend fun moveCameraToLatLng(
    cameraPositionState: CameraPositionState,
    latLng: LatLng
) {
    cameraPositionState.animate(
        CameraUpdateFactory.newLatLngZoom(latLng, 15f)
    )
}
