/*
 * Orders Triple<Double, LatLng, String> values by their Double first component alone, so the
 * LatLng and String never affect the result.
 */
package com.drarador.ir.screens

import com.google.android.gms.maps.model.LatLng
import java.util.Comparator

class FirstComponentComparator<T> : Comparator<Triple<Double, LatLng, String>> {
    override fun compare(a: Triple<Double, LatLng, String>, b: Triple<Double, LatLng, String>): Int {
        return compareValues(a.first, b.first)
    }
}
