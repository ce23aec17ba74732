/*
 * Turns one past lock or unlock request of the vehicle into a message for the inbox: which action
 * it was, whether it succeeded, and when.
 */
package uk.co.obtenix.mybentley.rlu.ui

import java.util.Date
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockVehicleAction
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.data.MessageType
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * As a data class, two models are equal exactly when their actions are equal.
 */
data class RLUHistoryMessageModel(private val action: LockUnlockVehicleAction) : VehicleMessageModel {

    override fun createMessage(vehicle: Vehicle): Message {
        // NOT_FOUND counts as a failure alongside FAIL; every other state gets a success title.
        val failed = action.state == LockUnlockAction.State.FAIL || action.state == LockUnlockAction.State.NOT_FOUND
        // Only UNLOCK picks the unlock titles; LOCK and a null or other type fall to the lock
        // titles.
        val title = when (action.type) {
            LockUnlockAction.Type.UNLOCK -> if (failed) R.string.rlu_banner_unlock_error_title else R.string.rlu_banner_unlock_success_title
            else -> if (failed) R.string.rlu_banner_lock_error_title else R.string.rlu_banner_lock_success_title
        }
        // A missing timestamp becomes Date(0), the epoch, so the message always has a date.
        val date = (action.timestamp ?: Date(0)).toOffsetDateTime()
        // The id joins the type's value and the date in epoch millis, so a missing timestamp ends
        // the id in 0, a null type reads "null", and two actions of one type at the same
        // millisecond share an id.
        return Message(
            title = title.formatString(),
            body = R.string.rlu_history_message_body.formatString(vehicle.displayName),
            date = date,
            type = MessageType.Rlu,
            vin = vehicle.vin,
            id = "rlu-${action.type?.value}-${date.toInstant().toEpochMilli()}",
        )
    }
}
