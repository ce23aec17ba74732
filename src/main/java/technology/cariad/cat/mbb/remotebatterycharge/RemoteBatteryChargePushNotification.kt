/*
 * The push the backend sends for a charging action, or when the charging state of the vehicle
 * has changed.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import android.os.Bundle
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemoteBatteryChargePushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemoteBatteryChargePushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.batteryCharge

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var actionId: String? = null
        private set

    var state: RemoteAction.State? = null
        private set

    var failureReason: ChargeErrorCode? = null
        private set

    /**
     * The state of charge the car reports with a low-battery push, as sent (e.g. "15%"), and the
     * minimum state of charge set for the car; null when the push carries none.
     */
    var currentStateOfCharge: String? = null
        private set

    var minimumStateOfCharge: Int? = null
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
        failureReason = bundle.getString("errorCode")?.toIntOrNull()?.let { code -> ChargeErrorCode.entries.firstOrNull { it.value == code } }
        currentStateOfCharge = bundle.getString("stateOfCharge")
        minimumStateOfCharge = bundle.getString("minimumStateOfCharge")?.toIntOrNull()
    }

    override fun isValid(): Boolean = vin != null && task != null

    /**
     * A push that carries no action tells of a change of the charging state, so the report is
     * loaded again.
     */
    val requiresReportReload: Boolean
        get() = actionId == null

    override fun toString(): String = "RemoteBatteryChargePushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        SUCCEEDED("succeeded"),
        SUCCEEDED_DELAYED("succeeded_delayed"),
        FAILED("failed"),
        DELAYED("delayed"),
        UNFETCHED("unfetched"),
        ERROR("error"),
        CHARGING_FINISHED("charging_finished"),
        STATE_OF_CHARGE_REACHED("state_of_charge_reached"),
        STATE_OF_CHARGE_NOT_REACHABLE("state_of_charge_not_reachable"),
        STATE_OF_CHARGE_LOW_AND_CHARGER_NOT_CONNECTED("state_of_charge_low_and_charger_not_connected"),
        VEHICLE_REPORTED_ERROR("vehicle_reported_error")
    }
}
