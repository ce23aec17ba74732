/*
 * Holds one status-filtered list of speed alert definitions, with its id, type, status and
 * last-update time. It has the same two JSON shapes as SpeedAlertDefinition. The JSON constructor
 * parses the nested server layout and builds each entry with the SpeedAlertDefinition JSON
 * constructor. The Deserializer and serialize pair stores the definitions under a flat
 * "definitions" key through the SpeedAlertDefinition Deserializer.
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

class SpeedAlertDefinitionList(
    val id: String,
    val type: Type,
    val status: AlertAction.State,
    val definitions: List<SpeedAlertDefinition?>,
    val lastUpdated: Date
) : JSONSerializable {

    /**
     * Definitions are read from "speedAlertDefinitions" and then "speedAlertDefinition". If that
     * list comes back null, the result is an empty list, not an error. "lastUpdated" is parsed
     * with the UTC formatter, while "id", "type" and "status" are read through their own required
     * getters.
     */
    constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getStringPath("id"),
        type = jsonObject.decodeStringEnum<Type>("type"),
        status = jsonObject.decodeStringEnum<AlertAction.State>("status"),
        definitions = jsonObject.decodeListInstantiatedOrNull(
            "speedAlertDefinitions",
            "speedAlertDefinition"
        ) { SpeedAlertDefinition(it) }?.toList() ?: listOf(),
        lastUpdated = jsonObject.getDateFormatted(DateFormatting.utcFormatter, "lastUpdated")
    )

    /**
     * The kind of speed alert definition list.
     */
    enum class Type(override val value: String) : StringEnum {
        SPEED_ALERT("speedAlert")
    }


    companion object Deserializer : JSONInstantiator<SpeedAlertDefinitionList> {
        // Always returns a constructed object, even though the declared type is nullable. The
        // enums are read from nested values with stringEnumFromJson, and "lastUpdated" uses
        // getDate rather than the UTC formatter.
        override fun fromJson(jsonObject: JSONObject): SpeedAlertDefinitionList {
            return SpeedAlertDefinitionList(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstance("type") { (decodeStringEnum(Type::class, it) as Type) },
                status = jsonObject.getObjectInstance("status") { (decodeStringEnum(AlertAction.State::class, it) as AlertAction.State) },
                definitions = jsonObject.decodeListWithInstantiator(SpeedAlertDefinition, "definitions").toList(),
                lastUpdated = jsonObject.getDate("lastUpdated")
            )
        }
    }

    /**
     * The definitions lists are compared element by element in order, null entries included, so
     * the same alerts in a different order are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeedAlertDefinitionList) return false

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
     * Writes the keys that fromJson reads back, including the flat "definitions" collection.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(id, "id")
            .putSerializable(type, "type")
            .putSerializable(status, "status")
            .putCollection(definitions, "definitions")
            .putDate(lastUpdated, "lastUpdated")
    }

    override fun toString(): String {
        return "SpeedAlertDefinitionList(id=$id, type=$type, status=$status, definitions=$definitions, lastUpdated=$lastUpdated)"
    }
}
