/*
 * Holds a circular area as a centre coordinate plus a radius, and round-trips it through JSON.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * Circular area definition.
 *
 * @param coordinate The center of the circle in [Coordinate].
 * @param radius The radius in [DistanceMeasurement].
 */
class Circle(val coordinate: Coordinate, val radius: DistanceMeasurement) : JSONSerializable {
    companion object : JSONInstantiator<Circle> {
        /**
         * Reads the coordinate and radius keys written by serialize. Throws JSONException when
         * either nested value fails to parse, so a Circle is never built with a missing part.
         */
        override fun fromJson(jsonObject: JSONObject): Circle = Circle(
            coordinate = Coordinate.deserializeOrNull(jsonObject.optJSONObject("coordinate"))
                ?: throw JSONException("Could not deserialize coordinate!"),
            radius = DistanceMeasurement.deserializeOrNull(jsonObject.optJSONObject("radius"))
                ?: throw JSONException("Could not deserialize radius!"),
        )
    }

    /**
     * Equality and hashCode both use only coordinate and radius, which keeps them consistent for
     * use in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Circle) return false
        if (coordinate != other.coordinate) return false
        if (radius != other.radius) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the two field hashes with the usual 31 multiplier; for field hashes 2 and 5 the
        // result is 31*2+5 = 67.
        var result = coordinate.hashCode()
        result = 31 * result + radius.hashCode()
        return result
    }

    override fun toString(): String {
        return "Circle(coordinate=$coordinate, radius=$radius)"
    }

    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(coordinate, "coordinate")
        .putSerializable(radius, "radius")
}
