/*
 * Models one speed alert, with its name, active flag, speed limit, optional schedule and optional
 * id, and converts it to and from two JSON shapes. The JSON constructor and toJson use one shape:
 * the speed limit is a plain number in km/h, the name has its entities decoded or encoded, and the
 * schedule sits under "periodicSchedule" or "simpleSchedule". The Deserializer and serialize use a
 * second shape: the speed limit is a nested serialized SpeedMeasurement, the name is stored as is,
 * and a missing id is allowed.
 */
package technology.cariad.cat.mbb.alerts

import kotlin.math.roundToInt
import org.json.JSONObject
import technology.cariad.cat.mbb.util.decodeEntities
import technology.cariad.cat.mbb.util.encodeEntities
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit

class SpeedAlertDefinition(
    val definitionName: String?,
    val isActive: Boolean,
    val speedLimit: SpeedMeasurement,
    val schedule: Schedule?,
    override val id: String? = null
) : AlertDefinition() {

    /**
     * Reads the first shape. The bare "speedLimit" number is always taken as km/h. When both
     * schedule keys are present, "periodicSchedule" wins, because the simple schedule is read only
     * if the periodic one comes back null.
     */
    constructor(jsonObject: JSONObject) : this(
        definitionName = jsonObject.optStringOrNull("definitionName")?.let { decodeEntities(it) },
        isActive = jsonObject.getBooleanPath("isActive"),
        speedLimit = SpeedMeasurement(jsonObject.getDoublePath("speedLimit"), SpeedUnit.KM_PER_H),
        schedule = jsonObject.optObjectInstance("periodicSchedule") { Schedule.Periodic(it) }
            ?: jsonObject.optObjectInstance("simpleSchedule") { Schedule.Simple(it) },
        id = jsonObject.getStringPath("id")
    )

    /**
     * Writes the first shape. The speed limit is converted to km/h and rounded to a whole number.
     * For example, 50 mph converts to about 80.47 km/h and is written as 80. A null schedule still
     * selects the "simpleSchedule" key, but it passes a null value to putObjectOmitNull.
     */
    override fun toJson(): JSONObject {
        return JSONObject()
            .putStringOmitNull(id, "id")
            .putStringOmitNull(definitionName?.let { encodeEntities(it) }, "definitionName")
            .putBoolean(isActive, "isActive")
            .putInteger(speedLimit.convertTo(SpeedUnit.KM_PER_H).roundToInt(), "speedLimit")
            .putObjectOmitNull(schedule?.toJson(), if (schedule is Schedule.Periodic) { "periodicSchedule" } else { "simpleSchedule" })
    }
    /**
     * Reads the second shape, the one serialize writes. Schedule precedence is the same as in the
     * JSON constructor, but here "id" is optional and the name is not entity-decoded.
     */
    companion object Deserializer : JSONInstantiator<SpeedAlertDefinition> {
        override fun fromJson(jsonObject: JSONObject): SpeedAlertDefinition {
            return SpeedAlertDefinition(
                definitionName = jsonObject.optStringOrNull("definitionName"),
                isActive = jsonObject.getBooleanPath("isActive"),
                speedLimit = jsonObject.getObjectInstantiated(SpeedMeasurement, "speedLimit"),
                schedule = jsonObject.optObjectInstantiated(Schedule.Periodic, "periodicSchedule") ?: jsonObject.optObjectInstantiated(Schedule.Simple, "simpleSchedule"),
                id = jsonObject.optStringOrNull("id")
            )
        }

    }

    /**
     * Compares all five properties, so two alerts that differ only in id are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeedAlertDefinition) return false

        if (definitionName != other.definitionName) return false
        if (isActive != other.isActive) return false
        if (speedLimit != other.speedLimit) return false
        if (schedule != other.schedule) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Uses the same five fields as equals, so equal objects always get equal hash codes; null
     * fields count as 0.
     */
    override fun hashCode(): Int {
        var result = definitionName?.hashCode() ?: 0
        result = 31 * result + isActive.hashCode()
        result = 31 * result + speedLimit.hashCode()
        result = 31 * result + (schedule?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    /**
     * Must stay the mirror of the Deserializer's fromJson. The key names and the choice of
     * schedule key have to match for a round trip.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putStringOmitNull(id, "id")
            .putStringOmitNull(definitionName, "definitionName")
            .putBoolean(isActive, "isActive")
            .putSerializable(speedLimit, "speedLimit")
            .putSerializableOmitNull(schedule, if (schedule is Schedule.Periodic) { "periodicSchedule" } else { "simpleSchedule" })
    }

    override fun toString(): String {
        return "SpeedAlertDefinition(definitionName=$definitionName, isActive=$isActive, speedLimit=$speedLimit, schedule=$schedule, id=$id)"
    }

}
