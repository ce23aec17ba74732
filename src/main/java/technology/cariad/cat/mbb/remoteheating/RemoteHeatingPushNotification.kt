/*
 * The push the backend sends when a heating command (quick start, quick stop, departure timers)
 * has succeeded or failed, or when climatisation has finished. The task names the command and its
 * outcome; the failed tasks carry the vehicle's reason in their number.
 */
package technology.cariad.cat.mbb.remoteheating

import android.os.Bundle
import java.util.Date
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.StringEnum

class RemoteHeatingPushNotification(@Transient private val bundle: Bundle) : MBBVehiclePushNotification<RemoteHeatingPushNotification.Task>() {
    override val serviceId: ServiceId = ServiceId.rheating

    override var task: Task? = null
        private set

    override var vin: String? = null
        private set

    var actionId: String? = null
        private set

    var timestamp: Date? = null
        private set

    /**
     * Reads the vin, the task, the id of the command and the time it finished; a bundle without a
     * vin does not belong to a vehicle and fails.
     */
    override fun parse() {
        vin = bundle.getString("vin")
        validateNotNull(vin, "vin")
        task = bundle.getString("task")?.let { Task::class.findEnumByStringValue(it) }
        actionId = bundle.getString("actionId")
        timestamp = bundle.getString("timestamp")?.toLongOrNull()?.let { Date(it) }
    }

    override fun isValid(): Boolean = vin != null && task != null

    /**
     * The command the task tells of: quick start, quick stop or departure timers; none for a
     * finished climatisation.
     */
    val type: Type
        get() = Type(
            when (task?.value?.substringBefore('_')) {
                "qstart" -> HeatingAction.Type.QUICK_START
                "qstop" -> HeatingAction.Type.QUICK_STOP
                "dtimer" -> HeatingAction.Type.SET_TIMERS
                else -> null
            }
        )

    /**
     * The outcome the task tells of: ok finishes the command, nok fails it.
     */
    val payload: Payload
        get() = Payload(
            when {
                task == null || task == Task.CLIMASTATUS_COMPLETED -> null
                task!!.value.contains("_nok") -> HeatingAction.State.FAILED
                else -> HeatingAction.State.SUCCESSFUL
            }
        )

    data class Type(val remoteHeatingPushType: HeatingAction.Type?)

    data class Payload(val state: HeatingAction.State?)

    override fun toString(): String = "RemoteHeatingPushNotification(vin=$vin, task=$task, actionId=$actionId)"

    enum class Task(override val value: String) : StringEnum {
        QSTART_OK("qstart_ok"),
        QSTART_NOK_1("qstart_nok_1"),
        QSTART_NOK_2("qstart_nok_2"),
        QSTART_NOK_4("qstart_nok_4"),
        QSTOP_OK("qstop_ok"),
        QSTOP_NOK_1("qstop_nok_1"),
        QSTOP_NOK_2("qstop_nok_2"),
        QSTOP_NOK_4("qstop_nok_4"),
        QSTARTSTOP_NOK_3("qstartstop_nok_3"),
        DTIMER_OK("dtimer_ok"),
        DTIMER_NOK_1("dtimer_nok_1"),
        DTIMER_NOK_2("dtimer_nok_2"),
        DTIMER_NOK_3("dtimer_nok_3"),
        DTIMER_NOK_4("dtimer_nok_4"),
        CLIMASTATUS_COMPLETED("climastatus_completed")
    }
}
