/*
 * Models one geofencing alert definition: an optional name, an active flag, a required area, an
 * optional schedule and an optional id. It has two JSON round trips. The JSONObject constructor
 * reads backend data and toJson writes it, decoding and encoding entities in definitionName.
 * serialize and fromJson form a separate pair that keeps the name as it is.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.util.decodeEntities
import technology.cariad.cat.mbb.util.encodeEntities
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator

class GeofencingDefinition(
    val definitionName: String?,
    val isActive: Boolean,
    val area: Area,
    val schedule: Schedule?,
    override val id: String? = null
) : AlertDefinition() {

    /**
     * periodicSchedule is tried first, and simpleSchedule only when it is absent, so an object
     * carrying both yields the periodic schedule. Unlike fromJson, this path requires an "id".
     */
    constructor(jsonObject: JSONObject): this(
        definitionName = jsonObject.optStringPath("definitionName")?.let { decodeEntities(it) },
        isActive = jsonObject.getBooleanPath("isActive"),
        area = jsonObject.getObjectInstance("area") { Area(it) },
        schedule = jsonObject.optObjectInstance("periodicSchedule") { Schedule.Periodic(it) }
            ?: jsonObject.optObjectInstance("simpleSchedule") { Schedule.Simple(it) },
        id = jsonObject.getStringPath("id")
    )

    /**
     * The schedule key follows the schedule's type: a Schedule.Periodic goes under
     * "periodicSchedule" and anything else under "simpleSchedule". A null schedule writes nothing,
     * and a null name is omitted too.
     */
    override fun toJson(): JSONObject =
        super
            .toJson()
            .putStringOmitNull(definitionName?.let { encodeEntities(it) }, "definitionName")
            .putBoolean(isActive, "isActive")
            .putObject(area.jsonObject, "area")
            .putObjectOmitNull(schedule?.toJson(), if (schedule is Schedule.Periodic) "periodicSchedule" else "simpleSchedule")

    /**
     * Compares all five fields, id included, so two otherwise identical definitions differ when
     * only one of them has an id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeofencingDefinition) return false

        if (definitionName != other.definitionName) return false
        if (isActive != other.isActive) return false
        if (area != other.area) return false
        if (schedule != other.schedule) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = definitionName?.hashCode() ?: 0
        result = 31 * result + isActive.hashCode()
        result = 31 * result + area.hashCode()
        result = 31 * result + (schedule?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes id first and omits it when null. The schedule key rule matches toJson, so fromJson
     * finds the schedule again under the same key.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putStringOmitNull(id, "id")
            .putStringOmitNull(definitionName, "definitionName")
            .putBoolean(isActive, "isActive")
            .putSerializable(area, "area")
            .putSerializableOmitNull(schedule, if (schedule is Schedule.Periodic) "periodicSchedule" else "simpleSchedule")


    override fun toString(): String = "GeofencingDefinition(definitionName=${this.definitionName}, isActive=${this.isActive}, area=${this.area}, schedule=${this.schedule}, id=${this.id})"

    companion object Deserializer: JSONInstantiator<GeofencingDefinition> {
        /**
         * Reads what serialize writes. id and definitionName may be missing, and the schedule
         * follows the same periodic-first order as the JSONObject constructor.
         */
        override fun fromJson(jsonObject: JSONObject): GeofencingDefinition =
            GeofencingDefinition(
                definitionName = jsonObject.optStringPath("definitionName"),
                isActive = jsonObject.getBooleanPath("isActive"),
                area = jsonObject.getObjectInstantiated(Area.Companion, "area"),
                schedule = jsonObject.optObjectInstantiated(Schedule.Periodic.Deserializer, "periodicSchedule")
                    ?: jsonObject.optObjectInstantiated(Schedule.Simple.Deserializer, "simpleSchedule"),
                id = jsonObject.optStringPath("id")
            )
    }
}
