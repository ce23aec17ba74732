/*
 * The push the backend sends when a lock or unlock command has finished: the request id, the
 * command type, its final state and the security token that came with it.
 */
package technology.cariad.cat.mbb.remotelockunlock

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class LockUnlockPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<LockUnlockPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.rlu

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var actionIdValue: String? = null
        private set

    var type: LockUnlockAction.Type? = null
        private set

    var status: LockUnlockAction.State? = null
        private set

    var securityTokenValue: String? = null
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        actionIdValue = bundle.getString("actionId")
        type = bundle.getString("actionType")?.let { LockUnlockAction.Type::class.findEnumByStringValue(it) }
        status = bundle.getString("actionState")?.let { LockUnlockAction.State::class.findEnumByStringValue(it) }
        securityTokenValue = bundle.getString("securityToken")
    }

    override fun isValid(): Boolean = vin != null && actionIdValue != null

    fun actionId(): String? = actionIdValue

    fun securityToken(): String? = securityTokenValue

    fun actionDetails(): ActionDetails = ActionDetails(type)

    fun statusDetails(): StatusDetails = StatusDetails(status)

    data class ActionDetails(val type: LockUnlockAction.Type?)

    data class StatusDetails(val status: LockUnlockAction.State?)

    override fun toString(): String = "LockUnlockPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        LOCK_UNLOCK_FINISHED("lock_unlock_finished")
    }
}
