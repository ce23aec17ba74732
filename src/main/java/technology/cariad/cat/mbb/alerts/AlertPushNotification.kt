/*
 * Parses alert push notifications by their task string. Zone and speed event tasks are accepted
 * only when the subclass flags itself as that kind. They require `definitionId` and
 * `occurrenceTime` and set `processed`. Activation and deactivation result tasks require `listId`
 * and set `state` and `stateSet`, which alone drives `isValid`. Any mismatched or unknown task is
 * logged under `"mbbconnector"` and raises `PushNotificationBundleParseException`.
 */
package technology.cariad.cat.mbb.alerts

import java.util.Date
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.push.MBBVehiclePushNotification
import technology.cariad.cat.mbb.push.PushNotificationBundleParseException
import technology.cariad.cat.utility.json.StringEnum

abstract class AlertPushNotification<Task: StringEnum> :
    MBBVehiclePushNotification<Task>() {

    /**
     * Set only by the green-zone, red-zone and speed event branches, and exposed through
     * `isProcessed`.
     */
    var processed = false
    /**
     * Set only by the activation and deactivation branches. An event notification that parsed
     * correctly therefore still reports `isValid` false.
     */
    var stateSet = false
    var state: AlertAction.State? = null

    override fun isValid(): Boolean = stateSet

    abstract val isGreenZoneTask: Boolean
    abstract val isRedZoneTask: Boolean
    abstract val isSpeedTask: Boolean

    internal abstract val listId: String?
    abstract val occurrenceTime: Date?

    abstract val definitionId: String?

    internal val isProcessed: Boolean
        get() = processed

    /**
     * An activation or deactivation result changes the definition list on the backend, so the
     * report has to be loaded again.
     */
    val isReloadRequired: Boolean
        get() = stateSet

    override fun parse() {
        // Matches the exact raw task strings, including the `"exeed"` spelling. A string spelled
        // any other way falls to the unknown branch.
        when (task?.value) {
            "vehicle_exits_green_zone",
            "vehicle_enters_green_zone" -> if (!isGreenZoneTask) {
                Logger.info(tag = "mbbconnector", message = { unknownGreenZoneMessage(this) })
                throw PushNotificationBundleParseException("Unknown task $task")
            } else {
                validateNotNull(definitionId, "definitionId")
                validateNotNull(occurrenceTime, "occurrenceTime")
                processed = true
            }
            "vehicle_start_speed_exeed",
            "vehicle_end_speed_exeed" -> if (!isSpeedTask) {
                Logger.info(tag = "mbbconnector", message = { unknownSpeedMessage(this) })
                throw PushNotificationBundleParseException("Unknown task $task")
            } else {
                validateNotNull(definitionId, "definitionId")
                validateNotNull(occurrenceTime, "occurrenceTime")
                processed = true
            }
            "vehicle_enters_red_zone",
            "vehicle_exits_red_zone" -> if (!isRedZoneTask) {
                Logger.info(tag = "mbbconnector", message = { unknownRedZoneMessage(this) })
                throw PushNotificationBundleParseException("Unknown task $task")
            } else {
                validateNotNull(definitionId, "definitionId")
                validateNotNull(occurrenceTime, "occurrenceTime")
                processed = true
            }
            "activation_ok" -> {
                // Activation and deactivation map to the same state: `_ok` to `ACKNOWLEDGED`,
                // `_nok` to `ERROR`. Which of the two operations it was is not kept.
                validateNotNull(listId, "listId")
                state = AlertAction.State.ACKNOWLEDGED
                stateSet = true
            }
            "deactivation_ok" -> {
                validateNotNull(listId, "listId")
                state = AlertAction.State.ACKNOWLEDGED
                stateSet = true
            }
            "activation_nok" -> {
                validateNotNull(listId, "listId")
                state = AlertAction.State.ERROR
                stateSet = true
            }
            "deactivation_nok" -> {
                validateNotNull(listId, "listId")
                state = AlertAction.State.ERROR
                stateSet = true
            }
            else -> {
                Logger.info(tag = "mbbconnector", message = { unknownTaskMessage(this) })
                throw PushNotificationBundleParseException("Unknown task $task")
            }
        }
    }

    /**
     * All four builders produce the same text. They differ only in which branch logs them.
     */
    companion object {

        internal fun unknownTaskMessage(pushNotification: AlertPushNotification<*>): String {
            return "validate(): Unknown task ${pushNotification.task}"
        }

        internal fun unknownRedZoneMessage(pushNotification: AlertPushNotification<*>): String {
            return "validate(): Unknown task ${pushNotification.task}"
        }

        fun unknownGreenZoneMessage(pushNotification: AlertPushNotification<*>): String {
            return "validate(): Unknown task ${pushNotification.task}"
        }

        internal fun unknownSpeedMessage(pushNotification: AlertPushNotification<*>): String {
            return "validate(): Unknown task ${pushNotification.task}"
        }
    }
}
