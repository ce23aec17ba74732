/*
 * The push the backend sends for a profile timer action, or when the timers and profiles of the
 * vehicle have changed.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import android.os.Bundle
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemoteProfileTimerPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemoteProfileTimerPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.profilesAndTimer

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var actionId: String? = null
        private set

    var state: RemoteAction.State? = null
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        actionId = bundle.getString("actionId")
        state = bundle.getString("actionState")?.let { RemoteAction.State::class.findEnumByStringValue(it) }
    }

    override fun isValid(): Boolean = vin != null && task != null

    /**
     * A finished action or a change of the profiles changes the timers and profiles, so the
     * report is loaded again.
     */
    val shouldReloadReport: Boolean
        get() = task != null

    override fun toString(): String = "RemoteProfileTimerPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        SUCCEEDED("succeeded"),
        FAILED("failed"),
        PROFILES_CHANGED("profiles_changed")
    }
}
