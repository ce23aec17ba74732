/*
 * Models one part of a place's address as a short name, a long name and a list of type tags, and
 * converts it to and from JSON in two key styles. The secondary constructor reads the snake_case
 * keys short_name and long_name. serialize writes camelCase keys and Deserializer.fromJson reads
 * them, so serialized output is rebuilt through fromJson, not the constructor. equals and hashCode
 * use all three fields.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A serializable data class representing an address component.
 */
class AddressComponent(
    val shortName: String,
    val longName: String,
    val types: List<String>
) : JSONSerializable {
    /**
     * Reads the snake_case layout; toList turns the decoded types into a new List held by this
     * instance.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getStringPath(SHORT_NAME_PATH),
        jsonObject.getStringPath(LONG_NAME_PATH),
        jsonObject.decodeJsonArrayList(TYPES_PATH).filterNotNull()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AddressComponent) {
            return false
        }

        if (shortName != other.shortName) {
            return false
        }

        if (longName != other.longName) {
            return false
        }

        if (types != other.types) {
            return false
        }

        return true
    }

    /**
     * Folds the three field hashes with multiplier 31, over the same fields equals compares, so
     * equal components hash alike; the list hash of types depends on element order.
     */
    override fun hashCode(): Int {
        var hash = shortName.hashCode()
        hash = hash * 31 + longName.hashCode()
        hash = hash * 31 + types.hashCode()
        return hash
    }

    override fun serialize(): JSONObject = JSONObject()
        .putString(shortName, SHORT_NAME)
        .putString(longName, LONG_NAME)
        .putCollection(types, TYPES)

    override fun toString(): String =
        "AddressComponent(shortName=$shortName, longName=$longName, types=$types)"

    companion object Deserializer : JSONInstantiator<AddressComponent> {
        private const val LONG_NAME_PATH = "long_name"
        private const val SHORT_NAME_PATH = "short_name"
        private const val TYPES_PATH = "types"

        private const val LONG_NAME = "longName"
        private const val SHORT_NAME = "shortName"
        private const val TYPES = "types"

        /**
         * Reads shortName, longName and types, the same keys serialize writes.
         */
        override fun fromJson(jsonObject: JSONObject): AddressComponent = AddressComponent(
            jsonObject.getStringPath(SHORT_NAME),
            jsonObject.getStringPath(LONG_NAME),
            jsonObject.decodeJsonArrayList(TYPES).filterNotNull()
        )
    }
}
