/*
 * The push the backend sends when plug and charge was switched on or off, or the request failed.
 */
package technology.cariad.cat.mbb.plugandcharge

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class PlugAndChargePushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<PlugAndChargePushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.pnc

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var pendingActionId: String? = null
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        pendingActionId = bundle.getString("actionId")
    }

    override fun isValid(): Boolean = vin != null && task != null

    override fun toString(): String = "PlugAndChargePushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        PNC_ACTIVATED("pnc_activated"),
        PNC_DEACTIVATED("pnc_deactivated"),
        SUCCESS("success"),
        FAILED("failed"),
        UNFETCHED("unfetched")
    }
}
