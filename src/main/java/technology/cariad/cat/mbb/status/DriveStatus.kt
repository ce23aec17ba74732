/*
 * One drive of the vehicle in a status report: its engine type and the range left on it. Read
 * from the report's fields or from the JSON this class writes itself.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.json.IntEnum
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

data class DriveStatus(
    val type: Type,
    val range: DistanceMeasurement?
) : JSONSerializable {

    override fun serialize(): JSONObject = JSONObject()
        .put("type", type.value)
        .putOpt("range", range?.serialize())

    /**
     * The engine types of a status report.
     */
    enum class Type(override val value: Int) : IntEnum {
        UNSUPPORTED(0),
        INVALID(1),
        GASOLINE(3),
        DIESEL(4),
        CNG(5),
        ELECTRIC(6)
    }

    companion object : JSONInstantiator<DriveStatus> {
        override fun fromJson(jsonObject: JSONObject): DriveStatus = DriveStatus(
            type = Type::class.findEnumByIntValue(jsonObject.getInt("type")) ?: Type.INVALID,
            range = jsonObject.optJSONObject("range")?.let { DistanceMeasurement.fromJson(it) }
        )

        /**
         * Null when the report has no engine type; an unknown type counts as invalid, and the
         * range is in kilometres.
         */
        internal fun fromFields(driveField: Field?, rangeField: Field?): DriveStatus? {
            val type = driveField?.asInteger() ?: return null
            return DriveStatus(
                type = Type::class.findEnumByIntValue(type) ?: Type.INVALID,
                range = rangeField?.asDouble()?.let { DistanceMeasurement(it, DistanceUnit.KILOMETER) }
            )
        }
    }
}
