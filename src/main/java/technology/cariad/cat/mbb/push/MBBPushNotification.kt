/*
 * Base for typed MBB push notifications: subclasses expose a service id, an optional task and an
 * optional vin, fill them in parse, and judge their own validity per service. validateNotNull
 * gives subclasses one shared way to turn a missing field into a parse failure.
 */
package technology.cariad.cat.mbb.push

import java.io.Serializable

import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.json.StringEnum

abstract class MBBPushNotification<Task : StringEnum> : Serializable  {
    abstract val serviceId: ServiceId
    abstract val task: Task?
    abstract val vin: String?

    @Throws(PushNotificationBundleParseException::class)
    abstract fun parse()

    /**
     * Checks whether push notification is a valid notification for its service id.
     *
     * @return true if push notification is valid for its service id, false otherwise.
     */
    abstract fun isValid(): Boolean

    /**
     * Checks if given value is null for this push notification.
     *
     * @param value is the value under test.
     * @param name is the name if the said value.
     * @throws PushNotificationBundleParseException if value is null.
     */
    @Throws(PushNotificationBundleParseException::class)
    fun validateNotNull(value: Any?, name: String) {
        // Logs before throwing so the missing field name appears in the log even if a caller
        // swallows the exception.
        if (value == null) {
            Logger.error("mbbconnector") { "validateNotNull(): $name expected but not found in notification bundle" }
            throw PushNotificationBundleParseException("$name expected notification bundle but not found.")
        }
    }
}
