/*
 * Looks up the current search text as a place name, asking the geocoder for at most one match.
 */
package com.drarador.ir.screens

import android.location.Address
import android.location.Geocoder

import androidx.compose.runtime.MutableState

internal fun geocodeAddresses(
    geocoder: Geocoder,
    searchQuery: MutableState<String>
): List<Address>? {
    // The query is read at call time; this call blocks, and it can return null or throw when the
    // lookup fails.
    return geocoder.getFromLocationName(searchQuery.value, 1)
}
