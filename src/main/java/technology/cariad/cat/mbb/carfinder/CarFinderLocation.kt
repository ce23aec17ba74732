/*
 * Holds a found car position: a required coordinate plus an optional date and heading. It is built
 * either from a server car finder response through the JSONObject constructor or from its own
 * stored JSON through Deserializer. serialize writes the keys date, coordinate and heading that
 * fromJson reads back, so stored values round-trip.
 */
package technology.cariad.cat.mbb.carfinder

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optDateFormatted
import technology.cariad.cat.utility.extensions.optInt
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class CarFinderLocation(
    val date: Date?,
    val coordinate: Coordinate,
    val heading: Int?
) : JSONSerializable {

    /**
     * Null when no heading is known; otherwise true only for 0. A heading of 0 gives true and 90
     * gives false.
     */
    val headingZero = heading?.let { it == 0 }

    /**
     * The coordinate must pass isValid and must also not be the origin; either failure makes this
     * false.
     */
    val coordinateValid = coordinate.isValid && !coordinate.isOrigin

    /**
     * Date and heading are left out when null, and the opt readers in fromJson give null back for
     * them.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializable(coordinate, "coordinate")
            .putDateOmitNull(date, "date")
            .putIntOmitNull(heading, "heading")

    companion object Deserializer : JSONInstantiator<CarFinderLocation> {
        override fun fromJson(jsonObject: JSONObject): CarFinderLocation =
            CarFinderLocation(
                date = jsonObject.optDate("date"),
                coordinate = jsonObject.getObjectInstantiated(Coordinate, "coordinate"),
                heading = jsonObject.optInt("heading")
            )
    }

    // reads the parking time and the position block of a car finder response
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optDateFormatted(DateFormatting.utcFormatter, "parkingTimeUTC"),
        Coordinate(
            jsonObject.getIntPath("position", "carCoordinate", "latitude"),
            jsonObject.getIntPath("position", "carCoordinate", "longitude")
        ),
        jsonObject.optInt("position", "heading", "direction")
    )
}
