/*
 * Maps a library alert violation to a sealed app-side type that can render it as a message.
 * fromViolation picks the subtype from the violation's runtime class, and toMessage is later
 * called with that same violation.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.AlertViolation
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Model describing the violated alert and providing means to convert the violation to a message.
 *
 * @param Violation The specific type of violation.
 */
sealed class AlertViolationType<Violation : AlertViolation> {

    companion object {
        /**
         * Returns null for any AlertViolation that is not a geofencing, speed or valet violation,
         * so AlertsViolation.create produces no entry for it.
         */
        fun fromViolation(violation: AlertViolation): AlertViolationType<*>? = when (violation) {
            is GeofencingViolation -> violation.toGeofencingType()
            is SpeedAlertViolation -> violation.toSpeedType()
            is ValetAlertViolation -> violation.toValetType()
            else                   -> null
        }
    }

    /**
     * Converts this alert violation type to a message.
     *
     * @param vehicle The vehicle the message should be mapped to.
     * @param alert A concrete violation.
     * @return The violation message.
     */
    abstract fun toMessage(vehicle: Vehicle, alert: Violation): Message
}
