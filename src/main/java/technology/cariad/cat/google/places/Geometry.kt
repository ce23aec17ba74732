/*
 * Describes a place's position as a required coordinate plus an optional viewport rectangle given
 * by its northeast and southwest corners, and converts both between two JSON layouts. The
 * secondary constructors read the nested location, viewport, northeast and southwest objects and
 * hand each one to Coordinate's constructor, which expects lat and lng. serialize writes
 * coordinate and viewport, with northEast and southWest inside the viewport, through each child's
 * own serialize. The Deserializer companions read those same keys back through
 * Coordinate.Deserializer and Viewport.Deserializer. A missing viewport becomes a null field on
 * both paths.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A serializable, data class representing information about a geometry.
 */
class Geometry(

    /**
     *  The coordinate on which this geometry is based.
     */
    val coordinate: Coordinate,

    /**
     *  The viewport for this geometry, if one exists.
     */
    val viewport: Viewport?
) : JSONSerializable {
    /**
     * getObjectInstance reads the required location, and optObjectInstance reads the viewport,
     * which may be absent and then gives null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getObjectInstance(LOCATION_PATH) { Coordinate(it) },
        jsonObject.optObjectInstance(VIEWPORT_PATH) { Viewport(it) }
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Geometry) {
            return false
        }

        if (coordinate != other.coordinate) {
            return false
        }

        if (viewport != other.viewport) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var hash = coordinate.hashCode()
        // A null viewport adds 0, so two geometries with the same coordinate and no viewport hash
        // alike, matching equals, where null == null holds.
        hash = hash * 31 + (viewport?.hashCode() ?: 0)
        return hash
    }

    /**
     * The viewport may be null, so it goes through putSerializableOmitNull, while the non-null
     * coordinate uses putSerializable.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(coordinate, COORDINATE)
        .putSerializableOmitNull(viewport, VIEWPORT)

    override fun toString(): String =
        "Geometry(coordinate=$coordinate, viewport=$viewport)"

    /**
     * A geographic area representing a viewport.
     */
    class Viewport(

        /**
         *  The northeast coordinate of this viewport
         */
        val northEast: Coordinate,

        /**
         *  The southwest coordinate of this viewport
         */
        val southWest: Coordinate
    ) : JSONSerializable {
        /**
         * Reads the all-lowercase northeast and southwest keys; both corners are required.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.getObjectInstance(NORTH_EAST_PATH) { Coordinate(it) },
            jsonObject.getObjectInstance(SOUTH_WEST_PATH) { Coordinate(it) }
        )

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is Viewport) {
                return false
            }

            if (northEast != other.northEast) {
                return false
            }

            if (southWest != other.southWest) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            var hash = northEast.hashCode()
            hash = hash * 31 + southWest.hashCode()
            return hash
        }

        override fun serialize(): JSONObject = JSONObject()
            .putSerializable(northEast, NORTH_EAST)
            .putSerializable(southWest, SOUTH_WEST)

        override fun toString(): String =
            "Viewport(northEast=$northEast, southWest=$southWest)"

        companion object Deserializer : JSONInstantiator<Viewport> {
            private const val NORTH_EAST = "northEast"
            private const val NORTH_EAST_PATH = "northeast"
            private const val SOUTH_WEST = "southWest"
            private const val SOUTH_WEST_PATH = "southwest"

            /**
             * Reads the camelCase corner keys that serialize writes and decodes each with
             * Coordinate.Deserializer, so each corner must hold latitude and longitude.
             */
            override fun fromJson(jsonObject: JSONObject): Viewport = Viewport(
                jsonObject.getObjectInstantiated(Coordinate.Deserializer, NORTH_EAST),
                jsonObject.getObjectInstantiated(Coordinate.Deserializer, SOUTH_WEST)
            )
        }
    }

    companion object Deserializer : JSONInstantiator<Geometry> {
        private const val COORDINATE = "coordinate"
        private const val LOCATION_PATH = "location"
        private const val VIEWPORT = "viewport"
        private const val VIEWPORT_PATH = "viewport"

        /**
         * Viewport.Deserializer here is the nested companion, not this one; optObjectInstantiated
         * fits the nullable viewport field.
         */
        override fun fromJson(jsonObject: JSONObject): Geometry = Geometry(
            jsonObject.getObjectInstantiated(Coordinate.Deserializer, COORDINATE),
            jsonObject.optObjectInstantiated(Viewport.Deserializer, VIEWPORT)
        )
    }
}
