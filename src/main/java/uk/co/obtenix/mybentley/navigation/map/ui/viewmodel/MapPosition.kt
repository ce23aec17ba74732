/*
 * Holds a map camera target and converts it to and from a JSONObject. The target is a required
 * center coordinate plus an optional zoom level, radius in meters and padding. serialize writes
 * center under "center" and each optional value under its own field name through the OmitNull
 * helpers. fromJson reads the same keys back with the OrNull helpers, so the JSON keys in both
 * methods must stay in step for a round trip to work. equals, hashCode and toString are written by
 * hand to cover all four fields, giving value semantics without a data class.
 */
package uk.co.obtenix.mybentley.navigation.map.ui.viewmodel

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.extensions.optDoubleOrNull
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.putDoubleOmitNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class MapPosition(
    val center: Coordinate,
    val zoomLevel: Double? = null,
    val radiusInMeter: Double? = null,
    val padding: Int? = null
) : JSONSerializable {
    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializable(center, "center")
            .putDoubleOmitNull(zoomLevel, "zoomLevel")
            .putDoubleOmitNull(radiusInMeter, "radiusInMeter")
            .putIntOmitNull(padding, "padding")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapPosition) return false

        if (center != other.center) return false
        if (zoomLevel != other.zoomLevel) return false
        if (radiusInMeter != other.radiusInMeter) return false
        if (padding != other.padding) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields together with the usual 31 multiplier, counting a null as 0, so equal
        // positions always produce equal hashes, as equals requires.
        var result = center.hashCode()
        result = 31 * result + (zoomLevel?.hashCode() ?: 0)
        result = 31 * result + (radiusInMeter?.hashCode() ?: 0)
        result = 31 * result + (padding?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MapPosition(center=$center, zoomLevel=$zoomLevel, radiusInMeter=$radiusInMeter, padding=$padding)"
    }

    companion object : JSONInstantiator<MapPosition> {
        override fun fromJson(jsonObject: JSONObject): MapPosition {
            // Only center is mandatory: if the "center" object cannot be turned into a Coordinate,
            // parsing stops with JSONException rather than building a position without a center.
            val center = jsonObject.getObjectPath("center").let { Coordinate.deserializeOrNull(it) }
                ?: throw JSONException("Could not deserialize center coordinate!")

            val zoomLevel = jsonObject.optDoubleOrNull("zoomLevel")

            val radiusInMeter = jsonObject.optDoubleOrNull("radiusInMeter")

            val padding = jsonObject.optIntOrNull("padding")

            return MapPosition(
                center = center,
                zoomLevel = zoomLevel,
                radiusInMeter = radiusInMeter,
                padding = padding
            )
        }
    }
}
