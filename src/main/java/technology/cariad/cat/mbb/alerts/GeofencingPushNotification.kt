/*
 * The push the backend sends for a geofencing alert: a zone list was switched on or off, or the
 * vehicle left a green zone or entered a red one.
 */
package technology.cariad.cat.mbb.alerts

import android.os.Bundle
import java.util.Date
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class GeofencingPushNotification(@Transient private val bundle: Bundle) : AlertPushNotification<GeofencingPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.geofence

    override val vin: String? = bundle.getString("vin")

    override val task: Task? = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }

    /**
     * The id of the pending action that switched the list on or off.
     */
    val actionId: String? = bundle.getString("actionId")

    override val listId: String? = bundle.getString("listId")

    override val definitionId: String? = bundle.getString("definitionId")

    override val occurrenceTime: Date? = bundle.getString("occurrenceTime")?.toLongOrNull()?.let { Date(it) }

    override val isGreenZoneTask: Boolean get() = true

    override val isRedZoneTask: Boolean get() = true

    override val isSpeedTask: Boolean get() = false

    /**
     * A bundle without a vin or with an unknown task belongs to no alert.
     */
    override fun parse() {
        validateNotNull(vin, "vin")
        validateNotNull(task, "task")
        super.parse()
    }

    override fun toString(): String = "GeofencingPushNotification(vin=$vin, task=$task, state=$state)"

    enum class Task(override val value: String) : StringEnum {
        ACTIVATION_OK("activation_ok"),
        ACTIVATION_NOK("activation_nok"),
        DEACTIVATION_OK("deactivation_ok"),
        DEACTIVATION_NOK("deactivation_nok"),
        VEHICLE_EXITS_GREEN_ZONE("vehicle_exits_green_zone"),
        VEHICLE_ENTERS_GREEN_ZONE("vehicle_enters_green_zone"),
        VEHICLE_ENTERS_RED_ZONE("vehicle_enters_red_zone"),
        VEHICLE_EXITS_RED_ZONE("vehicle_exits_red_zone")
    }
}
