/*
 * Represents an elliptical zone given by a centre coordinate and two radii. It has two JSON forms:
 * the flat backend shape, read by the JSONObject constructor and written by toCoordinateJson, and
 * the serialize/fromJson shape, which keeps full DistanceMeasurement objects. Radii are always
 * written to the backend in metres.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putIntegerOrNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

class Ellipse(
    override val coordinate: Coordinate,
    val firstRadius: DistanceMeasurement,
    val secondRadius: DistanceMeasurement
) : Zone() {

    /**
     * Reads the flat backend shape: latitude and longitude as E6 integers and both radii as
     * integer metres, all of them required.
     */
    constructor(jsonObject: JSONObject): this(
        coordinate = Coordinate(
            latitudeInMicrodegrees = jsonObject.getIntPath("latitude"),
            longitudeInMicrodegrees = jsonObject.getIntPath("longitude")
        ),
        firstRadius = DistanceMeasurement(
            jsonObject.getIntPath("firstRadius").toDouble(),
            DistanceUnit.METER
        ),
        secondRadius = DistanceMeasurement(
            jsonObject.getIntPath("secondRadius").toDouble(),
            DistanceUnit.METER
        )
    )

    /**
     * Returns the private zoneType string, so every ellipse reports the same name.
     */
    override val name: String
        get() = zoneType

    /**
     * Extends the parent's coordinate JSON with a fixed rotationAngle of 0 and with both radii
     * converted to metres and passed through toInt.
     */
    override fun toCoordinateJson(): JSONObject {
        return super
            .toCoordinateJson()
            .putIntegerOrNull(0, "rotationAngle")
            .putInteger(firstRadius.convertTo(DistanceUnit.METER).toInt(), "firstRadius")
            .putInteger(secondRadius.convertTo(DistanceUnit.METER).toInt(), "secondRadius")
    }

    /**
     * Equality covers the coordinate and both radii; name is the same for every ellipse, so
     * leaving it out changes nothing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Ellipse) return false

        if (coordinate != other.coordinate) return false
        if (firstRadius != other.firstRadius) return false
        if (secondRadius != other.secondRadius) return false

        return true
    }

    override fun hashCode(): Int {
        var result = coordinate.hashCode()
        result = 31 * result + firstRadius.hashCode()
        result = 31 * result + secondRadius.hashCode()
        return result
    }

    /**
     * Unlike toCoordinateJson, keeps the radii as serialized DistanceMeasurement objects with
     * their units, which fromJson reads back through DistanceMeasurement.Companion.
     */
    override fun serialize(): JSONObject =
        super.serialize()
            .putSerializable(firstRadius, "firstRadius")
            .putSerializable(secondRadius, "secondRadius")

    /**
     * The inverse of serialize: expects "coordinate", "firstRadius" and "secondRadius" as nested
     * objects, not the flat backend fields.
     */
    companion object : JSONInstantiator<Ellipse> {
        override fun fromJson(jsonObject: JSONObject) =
            Ellipse(
                coordinate = jsonObject.getObjectInstantiated(Coordinate.Companion, "coordinate"),
                firstRadius = jsonObject.getObjectInstantiated(DistanceMeasurement.Companion, "firstRadius"),
                secondRadius = jsonObject.getObjectInstantiated(DistanceMeasurement.Companion, "secondRadius")
            )
    }

    override fun toString(): String = "Ellipse(coordinate=${this.coordinate}, firstRadius=${this.firstRadius}, secondRadius=${this.secondRadius})"

    private val zoneType = "ellipse"
}
