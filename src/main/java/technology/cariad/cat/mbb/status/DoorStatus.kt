/*
 * The state of a door, the trunk lid or the hood in a status report: whether it is open, locked
 * and safe. Read from the report's fields or from the JSON this class writes itself.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.json.IntEnum
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class DoorStatus(
    val openStatus: OpenStatus?,
    val lockStatus: LockStatus?,
    val safetyStatus: Int?
) : JSONSerializable {

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("openStatus", openStatus?.value)
        .putOpt("lockStatus", lockStatus?.value)
        .putOpt("safetyStatus", safetyStatus)

    /**
     * The lock state of a status report. Each value is its ordinal.
     */
    enum class LockStatus(override val value: Int) : IntEnum {
        INVALID(0),
        NOT_SUPPORTED(1),
        LOCKED(2),
        UNLOCKED(3)
    }

    companion object : JSONInstantiator<DoorStatus> {
        override fun fromJson(jsonObject: JSONObject): DoorStatus = DoorStatus(
            openStatus = jsonObject.optIntOrNullOf("openStatus")?.let { OpenStatus::class.findEnumByIntValue(it) },
            lockStatus = jsonObject.optIntOrNullOf("lockStatus")?.let { LockStatus::class.findEnumByIntValue(it) },
            safetyStatus = jsonObject.optIntOrNullOf("safetyStatus")
        )

        private fun JSONObject.optIntOrNullOf(key: String): Int? = if (has(key)) getInt(key) else null

        /**
         * Null when the report holds none of the three fields.
         */
        internal fun fromFields(openState: Field?, lockState: Field?, safetyState: Field?): DoorStatus? {
            val open = openState?.asInteger()?.let { OpenStatus::class.findEnumByIntValue(it) }
            val lock = lockState?.asInteger()?.let { LockStatus::class.findEnumByIntValue(it) }
            val safety = safetyState?.asInteger()
            if (open == null && lock == null && safety == null) return null
            return DoorStatus(open, lock, safety)
        }
    }
}
