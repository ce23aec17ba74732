/*
 * Models a rectangular alert zone from a coordinate, a rotation angle, a width and a height, and
 * reads and writes it in two JSON shapes. The flat shape is read by the JSONObject constructor and
 * written by toCoordinateJson. It keeps latitude, longitude, rotation and sizes as plain integers,
 * with sizes in meters. The nested shape is read by fromJson and written by serialize, and stores
 * the coordinate and both measurements as their own serialized objects. equals and hashCode look
 * only at the four constructor values.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

class Rectangle(
	override val coordinate: Coordinate,
	val rotationAngle: Int,
	val width: DistanceMeasurement,
	val height: DistanceMeasurement,

	) : Zone() {

	/**
	 * Reads the flat shape: every field is a top-level integer, and width and height are always
	 * taken as meters whatever the sender meant.
	 */
	constructor(jsonObject: JSONObject): this(
		coordinate = Coordinate(
			latitudeInMicrodegrees = jsonObject.getIntPath("latitude"),
			longitudeInMicrodegrees = jsonObject.getIntPath("longitude"),
		),
		rotationAngle = jsonObject.getIntPath("rotationAngle"),
		width = DistanceMeasurement(
			value = jsonObject.getIntPath("width").toDouble(),
			unit = DistanceUnit.METER
		),
		height = DistanceMeasurement(
			value = jsonObject.getIntPath("height").toDouble(),
			unit = DistanceUnit.METER
		),

	)

	val type: String = "rectangle"

	override val name: String get() = type

	companion object: JSONInstantiator<Rectangle> {
		override fun fromJson(jsonObject: JSONObject): Rectangle =
			Rectangle(
				coordinate = jsonObject.getObjectInstantiated(Coordinate, "coordinate"),
				rotationAngle = jsonObject.getIntPath("rotationAngle"),
				width = jsonObject.getObjectInstantiated(DistanceMeasurement, "width"),
				height = jsonObject.getObjectInstantiated(DistanceMeasurement, "height"),
			)
	}

	/**
	 * Adds rotation and sizes to the base zone's coordinate JSON, which is the flat shape the
	 * JSONObject constructor reads back. Sizes are converted to meters and narrowed to Int, so a
	 * width of 1.5 kilometers is written as 1500.
	 */
	override fun toCoordinateJson(): JSONObject = super.toCoordinateJson()
		.putInteger(rotationAngle, "rotationAngle")
		.putInteger(height.convertTo(DistanceUnit.METER).toInt(), "height")
		.putInteger(width.convertTo(DistanceUnit.METER).toInt(), "width")

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Rectangle) return false

		if (coordinate != other.coordinate) return false
		if (rotationAngle != other.rotationAngle) return false
		if (width != other.width) return false
		if (height != other.height) return false

		return true
	}

	/**
	 * Combines the same four values that equals compares, using the usual factor of 31, so
	 * rectangles that are equal also hash alike.
	 */
	override fun hashCode(): Int {
		var result = coordinate.hashCode()
		result = 31 * result + rotationAngle.hashCode()
		result = 31 * result + width.hashCode()
		result = 31 * result + height.hashCode()
		return result
	}

	override fun serialize(): JSONObject = super.serialize()
		.putInteger(rotationAngle, "rotationAngle")
		.putSerializable(height, "height")
		.putSerializable(width, "width")

	override fun toString(): String {
		return "Rectangle(coordinate=$coordinate, rotationAngle=$rotationAngle, width=$width, height=$height)"
	}

}
