/*
 * Geocodes the search text in Persian off the main thread. If a match is found, it records that
 * match as the selected location and animates the camera there at zoom 15.
 */
package com.drarador.ir.screens

import android.content.Context
import android.location.Geocoder

import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun searchAddressAndMoveCamera(
    context: Context,
    cameraPositionState: CameraPositionState,
    searchQuery: MutableState<String>,
    selectedLocation: MutableState<LatLng?>
) {
    val geocoder = Geocoder(context, Locale("fa"))
    try {
        // The blocking geocoder call runs on the IO dispatcher, so the caller may be on the main
        // thread.
        val addresses = withContext(Dispatchers.IO) {
            geocodeAddresses(geocoder, searchQuery)
        }

        // A null or empty result leaves both the selection and the camera untouched.
        if (!addresses.isNullOrEmpty()) {
            val address = addresses[0]
            val latLng = LatLng(address.latitude, address.longitude)
            // The selection is set before the animation, so it still holds even if the animation
            // is interrupted.
            selectedLocation.value = latLng
            cameraPositionState.animate(
                CameraUpdateFactory.newLatLngZoom(latLng, 15f)
            )
        }
    } catch (e: Exception) {
        // Failures are only printed, and any state already updated stays as it is.
        e.printStackTrace()
    }
}
