/*
 * Pairs a southwest and a northeast Coordinate as a rectangular area and converts it to and from
 * JSON, nesting each corner under its own key. fromJson needs both corners: if either cannot be
 * deserialized it throws JSONException, so no bounds object is built with a missing corner.
 */
package uk.co.obtenix.mybentley.navigation.model

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Nothing here checks that southwest really lies south and west of northeast, so callers must pass
 * the corners in that order.
 */
class CoordinateBounds(val southwest: Coordinate, val northeast: Coordinate) : JSONSerializable {

    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializable(southwest, "southwest")
            .putSerializable(northeast, "northeast")
    }

    companion object : JSONInstantiator<CoordinateBounds> {

        override fun fromJson(jsonObject: JSONObject): CoordinateBounds {
            val southwest = jsonObject.getObjectPath("southwest")
                .let { Coordinate.deserializeOrNull(it) }
                ?: throw JSONException("Could not deserialize southwest coordinate!")

            val northeast = jsonObject.getObjectPath("northeast")
                .let { Coordinate.deserializeOrNull(it) }
                ?: throw JSONException("Could not deserialize northeast coordinate!")

            return CoordinateBounds(southwest = southwest, northeast = northeast)
        }
    }
}
