/*
 * Holds the geofencing definition list for one alert status: its id, type, state, definitions and
 * last update time. The JSONObject constructor reads the backend shape, where definitions are
 * found through wrapper keys and the date is a formatted string. serialize and fromJson form a
 * flatter internal pair, with a "definitions" array and dates handled by putDate and getDate.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.utility.json.decodeStringEnum

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class GeofencingDefinitionList(
    val id: String,
    val type: Type,
    val status: AlertAction.State,
    val definitions: List<GeofencingDefinition>,
    val lastUpdated: Date
) : JSONSerializable {

    /**
     * type and status are decoded from string values into their enums; id, type, status and
     * lastUpdated are all required.
     */
    constructor(jsonObject: JSONObject): this(
        id = jsonObject.getStringPath("id"),
        type = jsonObject.decodeStringEnum<Type>("type"),
        status = jsonObject.decodeStringEnum<AlertAction.State>("status"),
        definitions =
            jsonObject
                .decodeListInstantiatedOrNull<GeofencingDefinition>("geofencingDefinitions", "geofencingDefinition") { GeofencingDefinition(it) }
                ?.toList() ?: emptyList(),
        lastUpdated = jsonObject.getDateFormatted(DateFormatting.utcFormatter,"lastUpdated")
    )


    /**
     * Definitions are compared as lists, element by element in order, so the same definitions in a
     * different order count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeofencingDefinitionList) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (status != other.status) return false
        if (definitions != other.definitions) return false
        if (lastUpdated != other.lastUpdated) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + definitions.hashCode()
        result = 31 * result + lastUpdated.hashCode()
        return result
    }

    /**
     * Writes definitions under "definitions", the key fromJson expects; the backend wrapper keys
     * are not reproduced.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putString(id, "id")
            .putSerializable(type, "type")
            .putSerializable(status, "status")
            .putCollection(definitions, "definitions")
            .putDate(lastUpdated, "lastUpdated")

    override fun toString(): String = "GeofencingDefinitionList(id=${this.id}, type=${this.type}, status=${this.status}, definitions=${this.definitions}, lastUpdated=${this.lastUpdated})"

    /**
     * The kind of geofencing definition list.
     */
    enum class Type(override val value: String) : StringEnum {
        GEOFENCING("geofencing")
    }


    companion object Deserializer: JSONInstantiator<GeofencingDefinitionList> {
        /**
         * Each field is read through get-style calls, and there is no empty-list fallback for
         * definitions as there is in the JSONObject constructor.
         */
        override fun fromJson(jsonObject: JSONObject): GeofencingDefinitionList =
            GeofencingDefinitionList(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstance("type") { (decodeStringEnum(Type::class, it) as Type) },
                status = jsonObject.getObjectInstance("status") { (decodeStringEnum(AlertAction.State::class, it) as AlertAction.State) },
                definitions = jsonObject.decodeListWithInstantiator(GeofencingDefinition.Deserializer, "definitions").toList(),
                lastUpdated = jsonObject.getDate("lastUpdated")
            )
    }
}
