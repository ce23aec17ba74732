/*
 * The push the backend sends when a new service event of the vehicle is ready.
 */
package technology.cariad.cat.mbb.serviceevents

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class ServiceEventsPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<ServiceEventsPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.sto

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

    override fun toString(): String = "ServiceEventsPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        NEW_EVENT("new_event")
    }
}
