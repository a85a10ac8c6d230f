/*
 * Lets the user pick a point for an address on a Google map. The chosen point lives in
 * selectedLocation, which map taps set and which is handed to the search helper. The marker and
 * the confirm button both follow it. The map, the search helper and the zoom buttons share one
 * camera state, and the helpers run as coroutines in this composition's scope.
 */
package com.drarador.ir.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.drarador.ir.Screen
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.launch

// Where the map opens when no point is given: Tehran.
private val DEFAULT_LOCATION = LatLng(35.6892, 51.3890)

/**
 * Picks an address's point: a tap on the map or a searched place name sets it, and confirm hands
 * it back.
 */
@Composable
fun SelectLocationScreen(initialLat: Double?, initialLng: Double?, onLocationPicked: (Double, Double) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A start point needs both coordinates. If either one is null, the screen opens with no
    // selection and the default view.
    val start = if (initialLat != null && initialLng != null) LatLng(initialLat, initialLng) else null
    // remember has no key, so later changes to initialLat or initialLng do not reset the
    // selection. The value is also lost when the activity is recreated.
    val selectedLocation = remember { mutableStateOf(start) }
    val searchQuery = remember { mutableStateOf("") }
    // This runs only when the state is first created. A given point opens at the closer zoom of
    // 15, and the default location at the wider zoom of 11.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(start ?: DEFAULT_LOCATION, if (start != null) 15f else 11f)
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                label = { Text("جستجوی محل") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            // The helper gets the state holders rather than their values, so it reads the query as
            // it stands when it runs. Its coroutine is cancelled if the screen leaves composition.
            IconButton(onClick = { scope.launch { searchAddressAndMoveCamera(context, cameraPositionState, searchQuery, selectedLocation) } }) {
                Icon(Icons.Default.Search, "جستجو")
            }
        }
        // weight(1f) gives the map all the height left after the search row and the confirm
        // button.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                onMapClick = { selectedLocation.value = it }
            ) {
                // A new MarkerState is built from the current selection on each composition, so a
                // new tap moves the marker.
                selectedLocation.value?.let { Marker(state = MarkerState(position = it)) }
            }
            // On a surface of their own, so the theme's content colour reads over the map.
            Surface(Modifier.align(Alignment.BottomEnd).padding(8.dp), MaterialTheme.shapes.small) {
                Column {
                    IconButton(onClick = { scope.launch { zoomInCamera(cameraPositionState) } }) { Icon(Icons.Default.Add, "بزرگ‌نمایی") }
                    IconButton(onClick = { scope.launch { zoomOutCamera(cameraPositionState) } }) { Icon(Icons.Default.Remove, "کوچک‌نمایی") }
                }
            }
        }
        // The button is enabled only once a point exists. The let repeats the null check, so a
        // click never passes a null point.
        Button(
            onClick = { selectedLocation.value?.let { onLocationPicked(it.latitude, it.longitude) } },
            enabled = selectedLocation.value != null,
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        ) { Text("تایید ${Screen.SelectLocation.title}") }
    }
}
