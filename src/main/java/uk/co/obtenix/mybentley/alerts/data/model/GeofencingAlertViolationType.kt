/*
 * Geofencing subtypes of AlertViolationType, with one stateless object per kind of zone crossing.
 * toMessage picks a title string for the subtype and fills it with the vehicle's display name. It
 * then hands the violation to createMessage, passing a value read from the violation as the
 * definition name.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.GeofencingViolation
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Type describing geofencing alert violation types.
 */
sealed class GeofencingAlertViolationType : AlertViolationType<GeofencingViolation>() {
    /**
     * Converts geofence violation type and the geofence to a message.
     *
     * @param vehicle The vehicle the message should be mapped to.
     * @param alert A concrete violation - [GeofencingViolation].
     * @return The violation message.
     */
    override fun toMessage(vehicle: Vehicle, alert: GeofencingViolation): Message {
        // The when needs no else because the sealed class has only these four objects; the four
        // branches differ only in the title resource.
        return when (this) {
            is EnterAllowedZone     -> createMessage(
                getStringWithArgs(R.string.Y, vehicle.displayName),
                vehicle,
                alert,
                alert.definitionName,
            )

            is ExitAllowedZone      -> createMessage(
                getStringWithArgs(R.string.a0, vehicle.displayName),
                vehicle,
                alert,
                alert.definitionName,
            )

            is EnterRestrictedZone  -> createMessage(
                getStringWithArgs(R.string.Z, vehicle.displayName),
                vehicle,
                alert,
                alert.definitionName,
            )

            is ExitRestrictedZone   -> createMessage(
                getStringWithArgs(R.string.b0, vehicle.displayName),
                vehicle,
                alert,
                alert.definitionName,
            )
        }
    }

    // Two types are equal when they are the same subtype.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes rather than references makes two instances of one subtype equal.
        // hashCode uses the same class, so the two methods stay consistent.
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()

    // region Violations
    object EnterAllowedZone : GeofencingAlertViolationType()

    object ExitAllowedZone : GeofencingAlertViolationType()

    object EnterRestrictedZone : GeofencingAlertViolationType()

    object ExitRestrictedZone : GeofencingAlertViolationType()
    // endregion
}
