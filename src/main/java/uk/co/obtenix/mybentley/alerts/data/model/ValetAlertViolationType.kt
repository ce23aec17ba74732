/*
 * Models valet alert violations and turns each into a user message for a vehicle. The two
 * exceeding cases carry the time taken from their violation and compare by it. Entering and
 * leaving the allowed zone are singletons with no data. toMessage chooses the localized text from
 * the case and formats it with the vehicle's display name.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.utility.measurement.TimeMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle

sealed class ValetAlertViolationType: AlertViolationType<ValetAlertViolation>() {

    class StartExceeding(violation: ValetAlertViolation) : ValetAlertViolationType() {
        val time: TimeMeasurement? = violation.time

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Only an exact StartExceeding can match, so an EndExceeding with the same time stays
            // unequal. A null time hashes to 0 and matches only another null time.
            if (other?.javaClass != StartExceeding::class.java) return false

            other as StartExceeding

            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            return time?.hashCode() ?: 0
        }
    }

    class EndExceeding(violation: ValetAlertViolation) : ValetAlertViolationType() {
        val time: TimeMeasurement? = violation.time

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != EndExceeding::class.java) return false

            other as EndExceeding

            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            return time?.hashCode() ?: 0
        }
    }

    /**
     * Singleton cases need no equals override, because there is one instance each and identity
     * decides equality.
     */
    object EnterAllowedZone : ValetAlertViolationType()

    object ExitAllowedZone : ValetAlertViolationType()

    override fun toMessage(vehicle: Vehicle, alert: ValetAlertViolation): Message = when(this) {
        is StartExceeding -> createMessage(getStringWithArgs(R.string.alerts_violation_start_exceeding, vehicle.displayName), vehicle, alert, alert.definitionName)
        is EndExceeding -> createMessage(getStringWithArgs(R.string.alerts_violation_end_exceeding, vehicle.displayName), vehicle, alert, alert.definitionName)
        /**
         * The objects are matched by equality rather than by is, which for a singleton means the
         * same instance.
         */
        ExitAllowedZone -> createMessage(getStringWithArgs(R.string.alerts_violation_exit_allowed_zone, vehicle.displayName), vehicle, alert, alert.definitionName)
        EnterAllowedZone -> createMessage(getStringWithArgs(R.string.alerts_violation_enter_allowed_zone, vehicle.displayName), vehicle, alert, alert.definitionName)
    }
}
