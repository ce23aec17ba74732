/*
 * Models a position as a coordinate plus optional altitude, precision, direction and trueness, and
 * converts it to and from JSON. Serialization extends the coordinate's own JSON object with the
 * optional fields and leaves out any that are null. There are two parsing paths. The JSONObject
 * constructor reads latitude and longitude itself and decodes trueness with
 * decodeStringEnumOrNull. The companion's fromJson delegates the coordinate to Coordinate.fromJson
 * and accepts trueness either as a string or as an object.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

class Location(
    val coordinate: Coordinate,
    val altitude: Int?,
    val precision: Int?,
    val direction: Int?,
    val trueness: Trueness?
) : JSONSerializable {

    /**
     * Compares all five fields by value, so two locations parsed from the same JSON are equal;
     * this matches the fields combined in hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false

        if (coordinate != other.coordinate) return false
        if (altitude != other.altitude) return false
        if (precision != other.precision) return false
        if (direction != other.direction) return false
        if (trueness != other.trueness) return false

        return true
    }

    /**
     * Combines the fields with the multiplier 31, treating null as 0; with all optional fields
     * null the result is coordinate.hashCode() times 923521, which is 31 to the fourth power.
     */
    override fun hashCode(): Int =
        ((((coordinate.hashCode() * 31 +
                (altitude?.hashCode() ?: 0)) * 31 +
                (precision?.hashCode() ?: 0)) * 31 +
                (direction?.hashCode() ?: 0)) * 31 +
                (trueness?.hashCode() ?: 0))

    /**
     * The optional fields are written flat beside the coordinate's keys rather than nested, which
     * is why both parsing paths read altitude and the rest from the same object.
     */
    override fun serialize() = coordinate.serialize()
        .putIntOmitNull(altitude, "altitude")
        .putIntOmitNull(precision, "precision")
        .putIntOmitNull(direction, "direction")
        .putSerializableOmitNull(trueness, "trueness")

    override fun toString(): String {
        return "Location(coordinate=$coordinate, altitude=$altitude, precision=$precision, direction=$direction, trueness=$trueness)"
    }

    /**
     * Reads latitude and longitude directly as ints from this object, and a missing trueness
     * yields null through decodeStringEnumOrNull.
     */
    constructor(jsonObject: JSONObject) : this(
        Coordinate(
            latitude = jsonObject.getIntPath("latitude").toDouble(),
            longitude = jsonObject.getIntPath("longitude").toDouble()
        ),
        altitude = jsonObject.optIntOrNull("altitude"),
        precision = jsonObject.optIntOrNull("precision"),
        direction = jsonObject.optIntOrNull("direction"),
        trueness = jsonObject.decodeStringEnumOrNull<Trueness>("trueness")
    )

    companion object : JSONInstantiator<Location> {

        // A string is matched against the Trueness string values, and an unknown string throws
        // JSONException; an object is decoded by decodeStringEnum; any other type, such as a
        // number, also throws.
        private fun parseTrueness(it: Any) = if (it is String) {
            Trueness::class.findEnumByStringValue(it) ?: throw JSONException("trueness invalid")
        } else if (it is JSONObject) {
            it.decodeStringEnum<Trueness>()
        } else throw JSONException("trueness invalid")

        // optInstance hands the raw trueness value to parseTrueness, so a trueness of the wrong
        // type or unknown value surfaces as a JSONException from this call.
        override fun fromJson(jsonObject: JSONObject): Location =
            Location(
                coordinate = Coordinate.fromJson(jsonObject),
                altitude = jsonObject.optIntOrNull("altitude"),
                precision = jsonObject.optIntOrNull("precision"),
                direction = jsonObject.optIntOrNull("direction"),
                trueness = jsonObject.optInstance("trueness") { parseTrueness(it) }
            )

    }
}
