/*
 * The push the backend sends when the vehicle's theft alarm went off.
 */
package technology.cariad.cat.mbb.theftalarm

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class TheftAlarmPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<TheftAlarmPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.dwap

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    /** Why the alarm went off; UNKNOWN when the push names no known reason. */
    var reason: TheftAlarmReason = TheftAlarmReason.UNKNOWN
        private set

    /**
     * Reads the vin and the task, and the fields this service sends with them; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        reason = bundle.getString("reason")?.let { TheftAlarmReason::class.findEnumByStringValue(it) } ?: TheftAlarmReason.UNKNOWN
    }

    override fun isValid(): Boolean = vin != null && task != null

    override fun toString(): String = "TheftAlarmPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        V_DT("v_dt")
    }
}
