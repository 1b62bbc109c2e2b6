package app.chat.s2s.kotlin.utils

import android.location.Location

/**
 * The latitude and longitude of a place; Gson turns it into the JSON that is sent as lat_lng.
 */
class LocationInfo(location: Location) {
    val latitude: Double = location.latitude
    val longitude: Double = location.longitude
}
