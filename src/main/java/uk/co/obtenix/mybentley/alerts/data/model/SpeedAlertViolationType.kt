/*
 * Models the two kinds of speed alert violation, the start and the end of exceeding, and turns
 * either into a user message. Each instance keeps only the time taken from its violation when it
 * is built. toMessage picks the localized text by subtype, formats it with the vehicle's display
 * name, and passes it with the alert and alert.definitionName to createMessage.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.utility.measurement.TimeMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

sealed class SpeedAlertViolationType(violation: SpeedAlertViolation) : AlertViolationType<SpeedAlertViolation>() {

    val time: TimeMeasurement? = violation.time

    class StartExceeding(violation: SpeedAlertViolation) : SpeedAlertViolationType(violation)

    class EndExceeding(violation: SpeedAlertViolation) : SpeedAlertViolationType(violation)

    override fun toMessage(vehicle: Vehicle, alert: SpeedAlertViolation): Message = when(this) {
        is StartExceeding -> createMessage(getStringWithArgs(R.string.alerts_violation_start_exceeding, vehicle.displayName), vehicle, alert, alert.definitionName)
        is EndExceeding -> createMessage(getStringWithArgs(R.string.alerts_violation_end_exceeding, vehicle.displayName), vehicle, alert, alert.definitionName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps a StartExceeding and an EndExceeding with the same time
        // unequal. A null time hashes to 0.
        if (javaClass != other?.javaClass) return false

        other as SpeedAlertViolationType

        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        return time?.hashCode() ?: 0
    }
}
