/*
 * Holds a latitude and longitude pair and converts it between two JSON layouts. The secondary
 * constructor reads lat and lng, serialize writes latitude and longitude, and
 * Deserializer.fromJson reads those longer keys back. equals compares with Double.compareTo so
 * that it agrees with hashCode.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.putDouble
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A serializable data class representing a geographic coordinate.
 */
class Coordinate(

    /**
     *  The latitude of this geographic coordinate.
     */
    val latitude: Double,

    /**
     * The longitude of this geographic coordinate.
     */
    val longitude: Double
) : JSONSerializable {
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getDoublePath(LATITUDE),
        jsonObject.getDoublePath(LONGITUDE)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Coordinate) {
            return false
        }

        // Unlike == on doubles, compareTo treats NaN as equal to NaN and 0.0 as different from
        // -0.0, matching Double.hashCode; for example, latitudes 0.0 and -0.0 make two coordinates
        // unequal.
        if (latitude.compareTo(other.latitude) != 0) {
            return false
        }

        if (longitude.compareTo(other.longitude) != 0) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var hash = latitude.hashCode()
        hash = hash * 31 + longitude.hashCode()
        return hash
    }

    override fun serialize(): JSONObject = JSONObject()
        .putDouble(latitude, LATITUDE_SERIAL)
        .putDouble(longitude, LONGITUDE_SERIAL)

    override fun toString(): String =
        "Coordinate(latitude=$latitude, longitude=$longitude)"

    companion object Deserializer : JSONInstantiator<Coordinate> {
        /**
         * LATITUDE and LONGITUDE are the short keys the constructor reads; the _SERIAL keys are
         * shared by serialize and fromJson.
         */
        private const val LATITUDE = "lat"

        private const val LATITUDE_SERIAL = "latitude"
        private const val LONGITUDE = "lng"
        private const val LONGITUDE_SERIAL = "longitude"

        override fun fromJson(jsonObject: JSONObject): Coordinate = Coordinate(
            jsonObject.getDoublePath(LATITUDE_SERIAL),
            jsonObject.getDoublePath(LONGITUDE_SERIAL)
        )
    }
}
