/*
 * The push the backend sends when the vehicle has sent a new status report, or failed to.
 */
package technology.cariad.cat.mbb.status

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class VehicleStatusReportPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<VehicleStatusReportPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.statusReport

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
     * The id of the report request this push answers.
     */
    val actionId: String
        get() = bundle.getString("actionId") ?: ""

    val notificationType: NotificationType
        get() = NotificationType(VehicleStatusReportAction.Type.CURRENT_REPORT)

    /**
     * vehicle_data_ok finishes the request, vehicle_data_nok fails it.
     */
    val notificationState: NotificationState
        get() = NotificationState(
            if (task == Task.VEHICLE_DATA_OK) VehicleStatusReportAction.State.SUCCESSFUL else VehicleStatusReportAction.State.FAIL
        )

    val error: VehicleStatusReportActionError?
        get() = if (task == Task.VEHICLE_DATA_NOK) VehicleStatusReportActionError.ACTION_FAILED else null

    /**
     * A new report stands ready at the backend once the vehicle has sent it.
     */
    val requiresReportReload: Boolean
        get() = task == Task.VEHICLE_DATA_OK

    data class NotificationType(val actionType: VehicleStatusReportAction.Type)

    data class NotificationState(val actionState: VehicleStatusReportAction.State)

    override fun toString(): String = "VehicleStatusReportPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        VEHICLE_DATA_OK("vehicle_data_ok"),
        VEHICLE_DATA_NOK("vehicle_data_nok")
    }
}
