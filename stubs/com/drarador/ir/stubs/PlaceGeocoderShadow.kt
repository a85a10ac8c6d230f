// Stand-in for the device's geocoder, for tests and the start: Robolectric's Geocoder can't look a
// name up (the synchronous getFromLocationName times out). This shadow answers it from a small
// seed list of place names and their coordinates.
package com.drarador.ir.stubs

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class PlaceGeocoderShadow {
    companion object {
        val places = linkedMapOf(
            "تهران" to (35.6892 to 51.3890),
            "میدان آزادی" to (35.6997 to 51.3380),
            "مشهد" to (36.2605 to 59.6168),
            "اصفهان" to (32.6546 to 51.6680),
            "شیراز" to (29.5918 to 52.5837),
            "تبریز" to (38.0962 to 46.2738)
        )
    }

    /** the places whose name contains the query, or that the query contains */
    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        places.filterKeys { locationName.isNotBlank() && (it.contains(locationName.trim()) || locationName.contains(it)) }
            .map { (name, at) ->
                Address(Locale("fa")).apply { latitude = at.first; longitude = at.second; featureName = name; setAddressLine(0, name) }
            }
            .take(maxResults)
}
