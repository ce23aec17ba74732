/*
 * Models one tag: an optional type, when it was last used, how often it was used, its rank, its
 * required metadata and optional free-form user data. There are two JSON paths in each direction.
 * The internal constructor reads lastUsage in InstantFormat.MILLIS and builds Metadata through its
 * constructor, matching encodeToJson, which writes lastUsage as a millisecond number and metadata
 * via toJson(). The companion's fromJson reads lastUsage with optInstant and metadata through
 * Metadata's instantiator, matching serialize, which uses putInstantOmitNull and putSerializable.
 * On every read path, type strings go through typeFromRawValue so that known names become the
 * shared Type constants.
 */
package technology.cariad.cat.hereconnector

import java.time.Instant
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.copyMap
import technology.cariad.cat.utility.extensions.decodeObjectMapOrNull
import technology.cariad.cat.utility.extensions.getInstantFormatted
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optInstant
import technology.cariad.cat.utility.extensions.optString
import technology.cariad.cat.utility.extensions.putInstantOmitNull
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putLongOmitNull
import technology.cariad.cat.utility.extensions.putMapOmitNull
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.time.InstantFormat

/**
 * Representation of a Here tag.
 *
 * @param type Type of this Tag.
 * @param lastUsage Date of the last use of this Tag.
 * @param useFrequency Use frequency of this tag.
 * @param rank Rank of this Tag.
 * @param userData User data of this Tag, or `null` if there was none.
 * @param metadata Metadata for the Tag.
 */
data class Tag(
    val type: Type? = null,
    val lastUsage: Instant? = Instant.now(),
    val useFrequency: Int = 0,
    val rank: Int = 0,
    val metadata: Metadata,
    val userData: Map<String, Any?>? = mapOf()
) : JSONSerializable {

    /**
     * Creates an instance from JSON.
     */
    internal constructor(jsonObject: JSONObject) : this(
        type = jsonObject.optString("type", null)?.typeFromRawValue(),
        lastUsage = if (jsonObject.has("lastUsage")) {
            jsonObject.getInstantFormatted(InstantFormat.MILLIS, "lastUsage")
        } else {
            null
        },
        useFrequency = jsonObject.getIntPath("useFrequency"),
        rank = jsonObject.getIntPath("rank"),
        metadata = jsonObject.getObjectInstance("metadata") { Metadata(it) },
        userData = jsonObject.decodeObjectMapOrNull("userData")?.copyMap()
    )

    /**
     * Because the companion implements JSONInstantiator<Tag>, Tag itself can be passed wherever an
     * instantiator is expected, the way Metadata is passed to getObjectInstantiated below.
     */
    companion object : JSONInstantiator<Tag> {
        // A missing "type" gives a null type, and a missing "userData" gives null instead of the
        // empty-map default. Unlike the internal constructor, lastUsage is read with optInstant
        // rather than with a fixed MILLIS format.
        override fun fromJson(jsonObject: JSONObject): Tag = Tag(
            type = jsonObject.optString("type", null)?.typeFromRawValue(),
            lastUsage = jsonObject.optInstant("lastUsage"),
            useFrequency = jsonObject.getIntPath("useFrequency"),
            rank = jsonObject.getIntPath("rank"),
            metadata = jsonObject.getObjectInstantiated(Metadata, "metadata"),
            userData = jsonObject.decodeObjectMapOrNull("userData")?.copyMap()
        )

        /**
         * Maps a raw value to one of the predefined types, or to a new [Type] if none matches.
         */
        fun String.typeFromRawValue(): Type {
            // Checks run in order and compare strings exactly, so "Route" returns the shared ROUTE
            // instance, while "route" matches none of them and reaches the fallback below.
            if (this == Tag.Type.getRoute().rawValue) return Tag.Type.getRoute()
            if (this == Tag.Type.getActiveRoute().rawValue) return Tag.Type.getActiveRoute()
            if (this == Tag.Type.getLastDestination().rawValue) return Tag.Type.getLastDestination()
            if (this == Tag.Type.getFavoritePlaces().rawValue) return Tag.Type.getFavoritePlaces()
            if (this == Tag.Type.getDestination().rawValue) return Tag.Type.getDestination()
            if (this == Tag.Type.getWorkPlaces().rawValue) return Tag.Type.getWorkPlaces()
            if (this == Tag.Type.getHomePlaces().rawValue) return Tag.Type.getHomePlaces()
            if (this == Tag.Type.getOnlineDestination().rawValue) return Tag.Type.getOnlineDestination()
            if (this == Tag.Type.getReceivedDestination().rawValue) return Tag.Type.getReceivedDestination()
            if (this == Tag.Type.getPredefinedRoute().rawValue) return Tag.Type.getPredefinedRoute()
            // Unknown names are kept verbatim rather than rejected, so a type outside the
            // predefined list survives a read and write cycle. Since Type is a data class, this
            // new instance equals any other Type with the same rawValue.
            return Tag.Type(this)
        }
    }

    /**
     * Encodes this Tag to JSON, with [lastUsage] written as a number in [InstantFormat.MILLIS].
     */
    fun encodeToJson(): JSONObject = JSONObject()
        .putStringOmitNull(type?.rawValue, "type")
        .putLongOmitNull(lastUsage?.let { InstantFormat.MILLIS.format(it).toLong() }, "lastUsage")
        .putInteger(useFrequency, "useFrequency")
        .putInteger(rank, "rank")
        .putObject(metadata.toJson(), "metadata")
        .putMapOmitNull(userData, "userData")

    /**
     * Keys whose values are null (type, lastUsage, userData) are left out. useFrequency and rank
     * are always written, so a default tag still carries 0 for both.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putStringOmitNull(type?.rawValue, "type")
        .putInstantOmitNull(lastUsage, "lastUsage")
        .putInteger(useFrequency, "useFrequency")
        .putInteger(rank, "rank")
        .putSerializable(metadata, "metadata")
        .putMapOmitNull(userData, "userData")

    /**
     * Represents the type of a [Tag].
     */
    data class Type(val rawValue: String) {

        // Each getter returns the very instance stored in its constant, and typeFromRawValue
        // matches through these getters. A new predefined type therefore needs both a constant and
        // its own check there.
        companion object {
            /**
             * These strings are what typeFromRawValue compares JSON values against, so editing one
             * changes which incoming values map to the constant.
             */
            val ROUTE: Type = Type("Route")

            fun getRoute(): Type = ROUTE

            val ACTIVE_ROUTE: Type = Type("Active route")

            fun getActiveRoute(): Type = ACTIVE_ROUTE

            val LAST_DESTINATION: Type = Type("Last destination")

            fun getLastDestination(): Type = LAST_DESTINATION

            val FAVORITE_PLACES: Type = Type("Favorite places")

            fun getFavoritePlaces(): Type = FAVORITE_PLACES

            val DESTINATION: Type = Type("Destination")

            fun getDestination(): Type = DESTINATION

            val WORK_PLACES: Type = Type("Work places")

            fun getWorkPlaces(): Type = WORK_PLACES

            val HOME_PLACES: Type = Type("Home places")

            fun getHomePlaces(): Type = HOME_PLACES

            val ONLINE_DESTINATION: Type = Type("Online destination")

            fun getOnlineDestination(): Type = ONLINE_DESTINATION

            val RECEIVED_DESTINATION: Type = Type("Received destination")

            fun getReceivedDestination(): Type = RECEIVED_DESTINATION

            val PREDEFINED_ROUTE: Type = Type("Predefined route")

            fun getPredefinedRoute(): Type = PREDEFINED_ROUTE
        }
    }
}
