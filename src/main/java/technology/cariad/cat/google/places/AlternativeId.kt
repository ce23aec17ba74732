/*
 * Pairs a place ID with a scope string and converts the pair to and from JSON. The secondary
 * constructor reads the snake_case keys place_id and scope. serialize writes placeId and scope and
 * Deserializer.fromJson reads them, so the two readers take different input. equals and hashCode
 * use both fields.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A serializable, data class representing a place's alternative ID.
 */
class AlternativeId(
    val placeId: String,
    val scope: String
) : JSONSerializable {
    /**
     * Used for the snake_case layout; an object produced by serialize carries placeId instead of
     * place_id and belongs to fromJson.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getStringPath(PLACE_ID_PATH),
        jsonObject.getStringPath(SCOPE_PATH)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AlternativeId) {
            return false
        }

        if (placeId != other.placeId) {
            return false
        }

        if (scope != other.scope) {
            return false
        }

        return true
    }

    /**
     * placeId is hashed first and scaled by 31 before scope is added, covering the same fields
     * equals checks.
     */
    override fun hashCode(): Int {
        var hash = placeId.hashCode()
        hash = hash * 31 + scope.hashCode()
        return hash
    }

    override fun serialize(): JSONObject = JSONObject()
        .putString(placeId, PLACE_ID)
        .putString(scope, SCOPE)

    override fun toString(): String =
        "AlternativeId(placeId=$placeId, scope=$scope)"

    companion object Deserializer : JSONInstantiator<AlternativeId> {
        private const val PLACE_ID_PATH = "place_id"
        private const val SCOPE_PATH = "scope"

        private const val PLACE_ID = "placeId"
        private const val SCOPE = "scope"

        override fun fromJson(jsonObject: JSONObject): AlternativeId = AlternativeId(
            jsonObject.getStringPath(PLACE_ID),
            jsonObject.getStringPath(SCOPE)
        )
    }
}
