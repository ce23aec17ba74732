/*
 * Holds a circular region as a centre coordinate and a radius. The secondary constructor and
 * jsonObject use a flat form with microdegree latitude and longitude and a radius in whole metres.
 * serialize and fromJson use nested coordinate and radius objects instead.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject

import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

data class Circle (
    val coordinate: Coordinate,
    val radius: DistanceMeasurement,
) : JSONSerializable {
    /**
     * The radius is read as an integer and taken to be in metres, so 250 becomes a
     * DistanceMeasurement of 250.0 m.
     */
    constructor(jsonObject: JSONObject) : this(
        coordinate = Coordinate(
            latitudeInMicrodegrees = jsonObject.getIntPath("latitude"),
            longitudeInMicrodegrees = jsonObject.getIntPath("longitude"),
        ),
        radius = DistanceMeasurement(
            value = jsonObject.getIntPath("radius").toDouble(),
            unit = DistanceUnit.METER,
        ),
    )

    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(coordinate, "coordinate")
        .putSerializable(radius, "radius")

    /**
     * The radius is converted back to metres before toInt, so a circle built with another unit
     * still writes a metre value.
     */
    val jsonObject: JSONObject
        get() = JSONObject()
            .putInteger(coordinate.latitudeInMicrodegrees, "latitude")
            .putInteger(coordinate.longitudeInMicrodegrees, "longitude")
            .putInteger(radius.convertTo(DistanceUnit.METER).toInt(), "radius")

    companion object: JSONInstantiator<Circle> {
        override fun fromJson(jsonObject: JSONObject): Circle =
            Circle(
                coordinate = jsonObject.getObjectInstantiated(Coordinate, "coordinate"),
                radius = jsonObject.getObjectInstantiated(DistanceMeasurement, "radius"),
            )
    }
}
