/*
 * The position of a saved location, in degrees. The service and the program's own serialized form
 * both keep it as lat and lng.
 */
package technology.cariad.cat.hereconnector

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.putDouble
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class Coordinate(val latitude: Double, val longitude: Double) : JSONSerializable {

    internal constructor(jsonObject: JSONObject) : this(jsonObject.getDoublePath("lat"), jsonObject.getDoublePath("lng"))

    internal fun toJsonObject(): JSONObject = JSONObject()
        .putDouble(latitude, "lat")
        .putDouble(longitude, "lng")

    override fun serialize(): JSONObject = toJsonObject()

    companion object : JSONInstantiator<Coordinate> {
        override fun fromJson(jsonObject: JSONObject): Coordinate = Coordinate(jsonObject)
    }
}
