/*
 * The push the backend sends when a mobile key permission of the vehicle has changed.
 */
package technology.cariad.cat.mbb.mobilekey

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class MobileKeyPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<MobileKeyPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.mobileKeySales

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
     * Every change of a permission changes the mobile key status, so it is loaded again.
     */
    fun requiresReportReload(): Boolean = task != null

    override fun toString(): String = "MobileKeyPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        PERMISSION_CHANGED("permission_changed"),
        PERMISSION_REMOVED("permission_removed")
    }
}
