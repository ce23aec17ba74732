/*
 * Base for named geographic zones that serialize to JSON; subclasses supply the name and
 * coordinate.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable

abstract class Zone : JSONSerializable {

    abstract val name: String
    abstract val coordinate: Coordinate

    /**
     * Writes the coordinate as integer microdegrees, longitude before latitude; it is open so
     * subclasses can reshape it. serialize does not call it and writes only the coordinate.
     */
    open fun toCoordinateJson(): JSONObject = JSONObject()
        .putInteger(coordinate.longitudeInMicrodegrees, "longitude")
        .putInteger(coordinate.latitudeInMicrodegrees, "latitude")

    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(coordinate, "coordinate")
}
