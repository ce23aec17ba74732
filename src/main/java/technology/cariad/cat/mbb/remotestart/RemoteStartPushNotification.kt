/*
 * The push the backend sends when a remote engine start or stop has changed its state: the id of
 * the request, whether it started or stopped the engine, its new state and the error code of a
 * failure.
 */
package technology.cariad.cat.mbb.remotestart

import android.os.Bundle
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemoteStartPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemoteStartPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.rstart

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var id: String? = null
        private set

    var error: RemoteStartActionError? = null
        private set

    private var type: RemoteStartAction.Type? = null

    private var state: RemoteStartAction.State? = null

    /**
     * Reads the vin, the task, the request id, its type and state and the error code; a bundle
     * without a vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        id = bundle.getString("actionId")
        type = bundle.getString("actionType")?.let { RemoteStartAction.Type::class.findEnumByStringValue(it) }
        state = bundle.getString("actionState")?.let { RemoteStartAction.State::class.findEnumByStringValue(it) }
        error = bundle.getString("errorCode")?.remoteStartError()
        validateNotNull(state, "actionState")
    }

    override fun isValid(): Boolean = vin != null && id != null && state != null

    val pushType: PushType
        get() = PushType(type)

    val pushStatus: PushStatus
        get() = PushStatus(state!!)

    data class PushType(val type: RemoteStartAction.Type?)

    data class PushStatus(val state: RemoteStartAction.State)

    override fun toString(): String = "RemoteStartPushNotification(vin=$vin, id=$id, type=$type, state=$state)"

    enum class Task(override val value: String) : StringEnum {
        REMOTE_START_STATUS("remote_start_status")
    }
}
