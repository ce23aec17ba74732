/*
 * Turns library violations into the app's violation types and builds the Message shown for them.
 * The to…Type extensions choose a subtype from the violation's kind. Each subtype's toMessage
 * supplies a title and calls createMessage, which fills the remaining message fields from the
 * vehicle and the violation.
 */
package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.AlertViolation
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.data.MessageType
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.imageResource

/**
 * Creates a message.
 *
 * @param title The message title.
 * @param vehicle The vehicle to map the message to.
 * @param alert The vehicle alert violation.
 * @param definitionName The name of the alert definition, a default text is used when null.
 * @return The message.
 */
internal fun createMessage(title: String, vehicle: Vehicle, alert: AlertViolation, definitionName: String?): Message {
    return buildViolationMessage(title, vehicle, alert, definitionName)
}

/**
 * Convert the violation of type [GeofencingViolation] to [GeofencingAlertViolationType].
 *
 * @return The specific geofencing violation.
 */
internal fun GeofencingViolation.toGeofencingType(): AlertViolationType<GeofencingViolation> = when (violationType) {
    // Only the four listed geofencing kinds map one to one; any other kind falls back to
    // EnterAllowedZone.
    GeofencingViolation.ViolationType.ENTER_ALLOWED_ZONE  -> GeofencingAlertViolationType.EnterAllowedZone
    GeofencingViolation.ViolationType.EXIT_ALLOWED_ZONE   -> GeofencingAlertViolationType.ExitAllowedZone
    GeofencingViolation.ViolationType.ENTER_RESTRICTED_ZONE  -> GeofencingAlertViolationType.EnterRestrictedZone
    GeofencingViolation.ViolationType.EXIT_REDZONE          -> GeofencingAlertViolationType.ExitRestrictedZone
    else                                                  -> GeofencingAlertViolationType.EnterAllowedZone
}

/**
 * Convert the violation of type [SpeedAlertViolation] to [SpeedAlertViolationType].
 *
 * @return The specific speed violation.
 */
internal fun SpeedAlertViolation.toSpeedType(): SpeedAlertViolationType = when (violationType) {
    // This when lists every speed kind with no else branch, so a new ViolationType kind stops
    // compilation until it is mapped here. Unlike the geofencing objects, each speed type keeps
    // the violation it came from.
    SpeedAlertViolation.ViolationType.START_EXCEEDING -> SpeedAlertViolationType.StartExceeding(this)
    SpeedAlertViolation.ViolationType.END_EXCEEDING   -> SpeedAlertViolationType.EndExceeding(this)
}

/**
 * Convert the violation of type [ValetAlertViolation] to [ValetAlertViolationType].
 *
 * @return The specific valet violation.
 */
internal fun ValetAlertViolation.toValetType(): ValetAlertViolationType = when (violationType) {
    // Zone kinds map to stateless objects, while the exceeding kinds wrap this violation, as in
    // the speed mapping. The when is exhaustive, so every valet kind gets a type.
    ValetAlertViolation.ViolationType.ENTER_ALLOWED_ZONE  -> ValetAlertViolationType.EnterAllowedZone
    ValetAlertViolation.ViolationType.EXIT_ALLOWED_ZONE  -> ValetAlertViolationType.ExitAllowedZone
    ValetAlertViolation.ViolationType.START_EXCEEDING -> ValetAlertViolationType.StartExceeding(this)
    ValetAlertViolation.ViolationType.END_EXCEEDING   -> ValetAlertViolationType.EndExceeding(this)
}

private fun buildViolationMessage(title: String, vehicle: Vehicle, alert: AlertViolation, definitionName: String?): Message {
    // Valet violations differ from the rest only in the default text used when definitionName is
    // null; every other field is filled the same way.
    if (alert is ValetAlertViolation) {
        return Message(
            title,
            definitionName ?: getStringWithArgs(R.string.pk),
            alert.occurenceDateTime.toOffsetDateTime(),
            vehicle.imageResource,
            MessageType.Violation(alert),
            vehicle.vin,
            alert.id,
        )
    }

    // Passes the vehicle's vin and the alert's id, tying the message to both the vehicle and the
    // originating alert.
    return Message(
        title,
        definitionName ?: getStringWithArgs(R.string.F),
        alert.occurenceDateTime.toOffsetDateTime(),
        vehicle.imageResource,
        MessageType.Violation(alert),
        vehicle.vin,
        alert.id,
    )
}
