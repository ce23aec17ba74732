/*
 * One entry of the vehicle's lock/unlock history: whether it locked or unlocked, when, and
 * whether it succeeded. Read from the "action" entries of the last actions answer, and written
 * and read back in the same shape.
 */
package technology.cariad.cat.mbb.remotelockunlock

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONSerializable

data class LockUnlockVehicleAction(
    val type: LockUnlockAction.Type?,
    val timestamp: Date?,
    val state: LockUnlockAction.State?
) : JSONSerializable {

    constructor(jsonObject: JSONObject) : this(
        type = jsonObject.optString("type").ifEmpty { null }
            ?.let { LockUnlockAction.Type::class.findEnumByStringValue(it) },
        timestamp = if (jsonObject.has("timestamp")) Date(jsonObject.getLong("timestamp")) else null,
        state = jsonObject.optString("status").ifEmpty { null }
            ?.let { LockUnlockAction.State::class.findEnumByStringValue(it) }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("type", type?.value)
        .putOpt("timestamp", timestamp?.time)
        .putOpt("status", state?.value)

    companion object {
        /**
         * Reads an entry written by serialize.
         */
        fun decode(jsonObject: JSONObject): LockUnlockVehicleAction = LockUnlockVehicleAction(jsonObject)
    }
}
