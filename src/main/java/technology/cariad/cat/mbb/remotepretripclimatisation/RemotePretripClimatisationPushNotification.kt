/*
 * The push the backend sends for a climatisation action, or when climatisation has finished.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import android.os.Bundle
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemotePretripClimatisationPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemotePretripClimatisationPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.rclima

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var actionId: String? = null
        private set

    var state: RemoteAction.State? = null
        private set

    var stateDetail: String? = null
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
        stateDetail = bundle.getString("actionStateDetail")
    }

    override fun isValid(): Boolean = vin != null && task != null

    override fun toString(): String = "RemotePretripClimatisationPushNotification(vin=$vin, task=$task)"

    enum class Task(override val value: String) : StringEnum {
        SUCCEEDED("succeeded"),
        SUCCEEDED_DELAYED("succeeded_delayed"),
        FAILED("failed"),
        DELAYED("delayed"),
        UNFETCHED("unfetched"),
        ERROR("error"),
        CLIMATISATION_FINISHED("climatisation_finished")
    }
}
