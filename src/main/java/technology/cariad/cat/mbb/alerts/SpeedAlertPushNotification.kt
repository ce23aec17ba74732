/*
 * The push the backend sends for a speed alert: an alert list was switched on or off, or the
 * vehicle went faster than allowed.
 */
package technology.cariad.cat.mbb.alerts

import android.os.Bundle
import java.util.Date
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class SpeedAlertPushNotification(@Transient private val bundle: Bundle) : AlertPushNotification<SpeedAlertPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.speedAlert

    override val vin: String? = bundle.getString("vin")

    override val task: Task? = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }

    /**
     * The id of the pending action that switched the list on or off.
     */
    val actionId: String? = bundle.getString("actionId")

    override val listId: String? = bundle.getString("listId")

    override val definitionId: String? = bundle.getString("definitionId")

    override val occurrenceTime: Date? = bundle.getString("occurrenceTime")?.toLongOrNull()?.let { Date(it) }

    override val isGreenZoneTask: Boolean get() = false

    override val isRedZoneTask: Boolean get() = false

    override val isSpeedTask: Boolean get() = true

    /**
     * A speed event changes the violations of the alert report, so it is loaded again.
     */
    val reloadRequired: Boolean
        get() = processed

    /**
     * A bundle without a vin or with an unknown task belongs to no alert.
     */
    override fun parse() {
        validateNotNull(vin, "vin")
        validateNotNull(task, "task")
        super.parse()
    }

    override fun toString(): String = "SpeedAlertPushNotification(vin=$vin, task=$task, state=$state)"

    enum class Task(override val value: String) : StringEnum {
        ACTIVATION_OK("activation_ok"),
        ACTIVATION_NOK("activation_nok"),
        DEACTIVATION_OK("deactivation_ok"),
        DEACTIVATION_NOK("deactivation_nok"),
        VEHICLE_START_SPEED_EXEED("vehicle_start_speed_exeed"),
        VEHICLE_END_SPEED_EXEED("vehicle_end_speed_exeed")
    }
}
