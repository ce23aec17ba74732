/*
 * Holds a last-mile destination coordinate and vin, and converts them to and from JSON using the
 * keys latitude, longitude and vin.
 */
package uk.co.obtenix.mybentley.navigation.lastmile.data

import org.json.JSONObject
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.extensions.b
import technology.cariad.cat.utility.extensions.e
import technology.cariad.cat.utility.extensions.w
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class LastMileEvent(val destination: Coordinate, private val vin: String) : JSONSerializable {
    override fun serialize(): JSONObject = JSONObject()
        .b(destination.latitude, "latitude")
        .b(destination.longitude, "longitude")
        .e(vin, "vin")

    companion object : JSONInstantiator<LastMileEvent> {
        // The coordinate and the vin are both read from the single JSON object passed in, matching
        // serialize, which writes all three keys at one level.
        override fun a(jsonObject: JSONObject): LastMileEvent {
            return LastMileEvent(
                destination = Coordinate.a(jsonObject),
                vin = jsonObject.w("vin"),
            )
        }
    }
}
