/*
 * The push the backend sends when a honk and flash request has started, failed or timed out.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemoteHonkAndFlashPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemoteHonkAndFlashPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.rhonk

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
    }

    override fun isValid(): Boolean = vin != null && task != null

    /**
     * The id of the honk and flash request this push tells of.
     */
    val requestId: String
        get() = bundle.getString("requestId") ?: ""

    val details: String?
        get() = bundle.getString("details")

    /**
     * A started request is running; a failed or timed out one has failed.
     */
    val state: RemoteHonkAndFlashAction.State?
        get() = when (task) {
            Task.STARTED -> RemoteHonkAndFlashAction.State.STARTED
            Task.FAILED, Task.TIMEOUT -> RemoteHonkAndFlashAction.State.FAILED
            null -> null
        }

    override fun toString(): String = "RemoteHonkAndFlashPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        STARTED("started"),
        FAILED("failed"),
        TIMEOUT("timeout")
    }
}
