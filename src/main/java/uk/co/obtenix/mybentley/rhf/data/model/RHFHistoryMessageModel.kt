/*
 * Turns one remote honk-and-flash action into a history Message for a given vehicle. createMessage
 * uses the error form when the action carries a status reason, and otherwise delegates to buildMessage.
 * Both forms share the date, the vehicle image, the Rhf type and the action id, and differ only in
 * their title and description strings.
 */
package uk.co.obtenix.mybentley.rhf.data.model

import java.util.Date
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.data.MessageType
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.imageResource

data class RHFHistoryMessageModel(
    private val rhfAction: RemoteHonkAndFlashAction,
) : VehicleMessageModel {

    // A failed action is shown with the error's description instead of the success text.
    override fun createMessage(vehicle: Vehicle): Message =
        rhfAction.statusReason?.let { error ->
            Message(
                title = getErrorTitle(rhfAction.operation, vehicle),
                body = PendingActionError.RHF(error).userfacingLocalizedDescription,
                date = (rhfAction.updated ?: Date(0)).toOffsetDateTime(),
                imageResource = vehicle.imageResource,
                type = MessageType.Rhf,
                id = rhfAction.id
            )
        } ?: buildMessage(vehicle, rhfAction)

    /**
     * Builds the success form from the action passed in rather than the field, so it can format
     * any action for the given vehicle.
     */
    fun buildMessage(vehicle: Vehicle, rhfAction: RemoteHonkAndFlashAction): Message = Message(
        title = getSuccessTitle(rhfAction.operation, vehicle),
        body = getSuccessText(rhfAction.operation, vehicle),
        date = (rhfAction.updated ?: Date(0)).toOffsetDateTime(),
        imageResource = vehicle.imageResource,
        type = MessageType.Rhf,
        id = rhfAction.id
    )
}
