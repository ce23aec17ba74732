/*
 * Wraps an alert violation with its unread flag so it can be shown as a vehicle message and stored
 * as JSON. create derives the violation type through AlertViolationType.fromViolation and pairs it
 * with the violation. createMessage later hands that same violation back to the type's toMessage.
 * serialize writes the keys that the three deserialize functions read, with one deserialize
 * function per violation kind.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.alerts.AlertViolation
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Alert violation together with an unread indication.
 *
 * @param Violation The violation - [AlertViolation]
 * @property type The specific violation type.
 * @property violation The violation
 * @property isUnread Indication if this violation has not been read yet.
 */
class AlertsViolation<Violation : AlertViolation> internal constructor(
    val type: AlertViolationType<*>,
    val violation: AlertViolation,
    val isUnread: Boolean,
) : VehicleMessageModel, JSONSerializable {

    companion object {
        /**
         * Throws JSONException when the nested violation cannot be parsed. Otherwise the result
         * comes from create, which always finds a type for a geofencing violation, so null is not
         * returned on this path.
         */
        internal fun deserializeGeofencing(serialized: JSONObject): AlertsViolation<*>? {
            val violation = serialized.optObjectInstantiated(GeofencingViolation, "violation")
                ?: throw JSONException("failed to deserialize AlertViolationWithUnreadState<GeofencingViolation>")
            return create(violation, serialized.getBooleanPath("isUnread"))
        }

        internal fun deserializeSpeed(serialized: JSONObject): AlertsViolation<*>? {
            val violation = serialized.optObjectInstantiated(SpeedAlertViolation, "violation")
                ?: throw JSONException("failed to deserialize AlertViolationWithUnreadState<SpeedAlertViolation>")
            return create(violation, serialized.getBooleanPath("isUnread"))
        }

        internal fun deserializeValet(serialized: JSONObject): AlertsViolation<*>? {
            val violation = serialized.optObjectInstantiated(ValetAlertViolation, "violation")
                ?: throw JSONException("failed to deserialize AlertViolationWithUnreadState<ValetAlertViolation>")
            return create(violation, serialized.getBooleanPath("isUnread"))
        }

        /**
         * Returns null when the violation kind has no AlertViolationType, so unsupported
         * violations are dropped rather than wrapped.
         */
        fun create(violation: AlertViolation, isUnread: Boolean) = AlertViolationType.fromViolation(violation)
            ?.let { AlertsViolation<AlertViolation>(it, violation, isUnread) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun createMessage(vehicle: Vehicle): Message {
        // The cast is unchecked because type is stored as a star projection. It holds when create
        // built type from this very violation, since the type's parameter then matches the
        // violation's class.
        return (type as AlertViolationType<AlertViolation>).toMessage(
            vehicle,
            violation,
        )
    }

    /**
     * The keys violation and isUnread must stay in step with the deserialize functions, or a
     * stored entry can no longer be read back.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(violation, "violation")
        .putBoolean(isUnread, "isUnread")

    /**
     * Two entries are equal only when type, violation and unread flag all match, so marking one as
     * read makes it a different value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlertsViolation<*>) return false

        if (type != other.type) return false
        if (violation != other.violation) return false
        return isUnread == other.isUnread
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + violation.hashCode()
        result = 31 * result + isUnread.hashCode()
        return result
    }

    override fun toString(): String {
        return "AlertsViolation(type=$type, violation=$violation, isUnread=$isUnread)"
    }
}
