/*
 * The push the backend sends when a mobile device pairing has changed its state: the id of the
 * request, the kind of pairing request and its new state.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class MobileDevicePairingPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<MobileDevicePairingPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.mdp

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var id: String? = null
        private set

    private var type: PairingAction.Type? = null

    private var state: PairingAction.State? = null

    /**
     * Reads the vin, the task, the request id and its type and state; a bundle without a vin or a
     * state tells of no pairing and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        id = bundle.getString("actionId")
        type = bundle.getString("actionType")?.let { PairingAction.Type::class.findEnumByStringValue(it) }
        state = bundle.getString("actionState")?.let { PairingAction.State::class.findEnumByStringValue(it) }
        validateNotNull(state, "actionState")
    }

    override fun isValid(): Boolean = vin != null && state != null

    val actionType: ActionType
        get() = ActionType(type)

    val actionState: ActionState
        get() = ActionState(state!!)

    data class ActionType(val type: PairingAction.Type?)

    data class ActionState(val state: PairingAction.State)

    override fun toString(): String = "MobileDevicePairingPushNotification(vin=$vin, id=$id, type=$type, state=$state)"

    enum class Task(override val value: String) : StringEnum {
        PAIRING_STATUS("pairing_status")
    }
}
