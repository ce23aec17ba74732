/*
 * Holds a latitude and longitude pair with a range check, value equality and JSON round-tripping
 * through the companion. isValid is true only for latitude within -90..90 and longitude within
 * -180..180, so latitude 91.0 gives false. serialize writes latitude and longitude keys, which
 * fromJson reads back. deserializeOrNull wraps fromJson so that it logs and returns null instead
 * of throwing.
 */
package technology.cariad.cat.geokit

import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.putDouble
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * The `Coordinate` class represents a latitude and longitude.
 */
public class Coordinate internal constructor(
    /**
     * The latitude value of the `Coordinate`.
     */
    public val latitude: Double,

    /**
     * The longitude value of the `Coordinate`.
     */
    public val longitude: Double
) : JSONSerializable {

    /**
     * Indicates whether those latitude and longitude values represent
     * a point that exists.
     */
    public val isValid: Boolean = latitude in -90.0..90.0 && longitude in -180.0..180.0


    /**
     * Indicates whether two coordinates are equal, defined as by comparing all
     * internal latitude and longitude values.
     *
     * @param other The coordinate to compare to the target coordinate.
     * @return `true` if the positions are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Coordinate) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Double.hashCode, so coordinates that are equal here share a hash code.
        return latitude.compareTo(other.latitude) == 0 &&
                longitude.compareTo(other.longitude) == 0
    }


    override fun hashCode(): Int = latitude.hashCode() * 31 + longitude.hashCode()


    /**
     * A serialisation method conforming to [JSONSerializable].
     */
    override fun serialize(): JSONObject = JSONObject()
        .putDouble(latitude, "latitude")
        .putDouble(longitude, "longitude")


    override fun toString(): String = "Coordinate(latitude=$latitude, longitude=$longitude)"


    /**
     * The companion itself is the JSONInstantiator, so Coordinate can be passed wherever one is
     * needed to decode JSON.
     */
    public companion object : JSONInstantiator<Coordinate> {

        /**
         * A deserialisation method conforming to [JSONInstantiator]. Throws on failure.
         */
        override fun fromJson(jsonObject: JSONObject): Coordinate = Coordinate(
            latitude = jsonObject.getDoublePath("latitude"),
            longitude = jsonObject.getDoublePath("longitude")
        )

        /**
         * A deserialisation method conforming to [JSONInstantiator].
         * Returns `null` on failure.
         */
        internal fun deserializeOrNull(serialized: JSONObject?): Coordinate? = serialized?.let { data ->
            try {
                // A missing or non-numeric field makes fromJson throw, and the exception is caught
                // below. A null input skips this block and returns null without logging.
                fromJson(data)
            } catch (exception: Exception) {
                // The log entry carries the offending JSON, so bad cached data can be traced.
                L.logError(moduleName, exception) { deserializeFailureMessage(serialized) }
                null
            }
        }

        private fun deserializeFailureMessage(jsonObject: JSONObject?): String = "deserialize(): Failed to deserialize Coordinate from $jsonObject."

    }
}
