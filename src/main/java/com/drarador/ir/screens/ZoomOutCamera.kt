/*
 * Animates the camera one zoom level farther out, suspending until the animation completes.
 */
package com.drarador.ir.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.compose.CameraPositionState

internal suspend fun zoomOutCamera(
    cameraPositionState: CameraPositionState
) {
    cameraPositionState.animate(
        CameraUpdateFactory.zoomOut()
    )
}
