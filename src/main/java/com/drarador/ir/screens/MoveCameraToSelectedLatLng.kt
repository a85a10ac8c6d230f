/*
 * Centres the camera on the coordinate with an animated move to zoom 15. The caller's coroutine
 * stays suspended throughout.
 */
package com.drarador.ir.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

private suspend fun moveCameraToSelectedLatLng(
    cameraPositionState: CameraPositionState,
    latLng: LatLng
) {
    cameraPositionState.animate(
        CameraUpdateFactory.newLatLngZoom(latLng, 15f)
    )
}
