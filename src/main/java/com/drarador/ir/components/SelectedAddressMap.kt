/*
 * Draws a 160dp-tall map with rounded corners, centred on a single point at zoom 15, with a marker
 * on that point.
 */
package com.drarador.ir.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

/**
 * A small map of the picked point with its marker; a tap on it calls onClick.
 */
@Composable
fun SelectedAddressMap(lat: Double, lng: Double, onClick: () -> Unit) {
    val point = LatLng(lat, lng)
    // The key is the point's string, so a new lat or lng creates a fresh camera state centred on
    // it. Without the key, the camera would keep its first position across recompositions.
    val cameraPositionState = rememberCameraPositionState(key = point.toString()) {
        position = CameraPosition.fromLatLngZoom(point, 15f)
    }
    GoogleMap(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(160.dp).clip(RoundedCornerShape(12.dp)),
        cameraPositionState = cameraPositionState,
        onMapClick = { onClick() }
    ) {
        // The marker state is rebuilt on each recomposition, so the marker always sits at the
        // current point.
        Marker(state = MarkerState(position = point))
    }
}
