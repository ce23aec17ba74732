/*
 * Holds a geographic position as integer microdegree latitude and longitude, with degree values
 * derived once through CoordinateUtil and a second constructor that converts degrees the other
 * way. Equality, hashing, the validity and origin checks, and JSON all work on the integer fields
 * only. serialize and fromJson use the same latitude and longitude keys.
 */
package technology.cariad.cat.mbb.common

import org.json.JSONObject
import technology.cariad.cat.mbb.util.CoordinateUtil
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class Coordinate(val latitudeInMicrodegrees: Int, val longitudeInMicrodegrees: Int) : JSONSerializable {
    /**
     * Both degree fields are computed once at construction and never recomputed.
     */
    val latitudeDegrees = CoordinateUtil.microDegreesToDegrees(latitudeInMicrodegrees)
    val longitudeDegrees = CoordinateUtil.microDegreesToDegrees(longitudeInMicrodegrees)

    /**
     * Degrees become microdegrees before the primary constructor runs, so every other member sees
     * only the integer form.
     */
    constructor(latitude: Double, longitude: Double) : this(
        CoordinateUtil.degreesToMicroDegrees(latitude),
        CoordinateUtil.degreesToMicroDegrees(longitude)
    )

    /**
     * Bounds are inclusive, so latitude 90_000_000 is valid and 90_000_001 is not; the constructor
     * does not reject out-of-range values.
     */
    val isValid: Boolean =
        (-90_000_000 <= latitudeInMicrodegrees && latitudeInMicrodegrees <= 90_000_000) && (-180_000_000 <= longitudeInMicrodegrees && longitudeInMicrodegrees <= 180_000_000)
    val isOrigin: Boolean = (latitudeInMicrodegrees == 0 && longitudeInMicrodegrees == 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Coordinate) return false
        // Two coordinates built from different degree values are equal when both convert to the
        // same microdegrees.
        return this.latitudeInMicrodegrees == other.latitudeInMicrodegrees && this.longitudeInMicrodegrees == other.longitudeInMicrodegrees
    }

    override fun hashCode(): Int {
        // Int.hashCode is the value itself, so (1, 2) hashes to 1 * 31 + 2 = 33.
        return latitudeInMicrodegrees.hashCode() * 31 + longitudeInMicrodegrees.hashCode()
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putInteger(latitudeInMicrodegrees, "latitude")
            .putInteger(longitudeInMicrodegrees, "longitude")
    }

    override fun toString(): String {
        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        val latString = "%.6f".format(latitudeDegrees)
        val longString = "%.6f".format(longitudeDegrees)
        return "Coordinate { ${latString}°, ${longString}° }"
    }

    companion object : JSONInstantiator<Coordinate> {
        override fun fromJson(jsonObject: JSONObject): Coordinate {
            return Coordinate(
                latitudeInMicrodegrees = jsonObject.getIntPath("latitude"),
                longitudeInMicrodegrees = jsonObject.getIntPath("longitude")
            )
        }
    }
}
