/*
 * The push the tracking backend sends when the tracking system was switched on or off, when a
 * command has finished, or when the system's state has changed.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class VehicleTrackingPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<VehicleTrackingPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.vts

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var commandId: String? = null
        private set

    var error: VehicleTrackingActionError? = null
        private set

    /** The alarm state a STATE_CHANGED push reports. */
    var systemState: SystemState? = null
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        commandId = bundle.getString("commandId")
        error = bundle.getString("errorCode")?.let { VehicleTrackingActionError::class.findEnumByStringValue(it) }
        systemState = bundle.getString("systemState")?.let { SystemState::class.findEnumByStringValue(it) }
    }

    override fun isValid(): Boolean = vin != null && task != null

    /**
     * Every task but a finished command changes the tracking status, so it is loaded again.
     */
    val requiresReload: Boolean
        get() = task != null && task != Task.COMMAND_FINISHED

    override fun toString(): String = "VehicleTrackingPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        VTS_ACTIVATED("vts_activated"),
        VTS_DEACTIVATED("vts_deactivated"),
        COMMAND_FINISHED("command_finished"),
        STATE_CHANGED("state_changed")
    }
}
