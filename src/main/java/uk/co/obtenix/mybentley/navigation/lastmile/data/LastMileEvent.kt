/*
 * Holds a last-mile destination coordinate and vin, and converts them to and from JSON using the
 * keys latitude, longitude and vin.
 */
package uk.co.obtenix.mybentley.navigation.lastmile.data

import org.json.JSONObject
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putDouble
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class LastMileEvent(val destination: Coordinate, private val vin: String) : JSONSerializable {
    override fun serialize(): JSONObject = JSONObject()
        .putDouble(destination.latitude, "latitude")
        .putDouble(destination.longitude, "longitude")
        .putString(vin, "vin")

    companion object : JSONInstantiator<LastMileEvent> {
        // The coordinate and the vin are both read from the single JSON object passed in, matching
        // serialize, which writes all three keys at one level.
        override fun fromJson(jsonObject: JSONObject): LastMileEvent {
            return LastMileEvent(
                destination = Coordinate.fromJson(jsonObject),
                vin = jsonObject.getStringPath("vin"),
            )
        }
    }
}
