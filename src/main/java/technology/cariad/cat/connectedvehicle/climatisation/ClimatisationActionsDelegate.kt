/*
 * Turns pending climatisation requests back into the action payloads they carry. The delegate
 * passes its data delegate, remaining-action counter and status reload callback up to the shared
 * actions delegate, tagged with the Climatisation id. Its only addition is toVehicleAction, which
 * matches a request's operation and decodes the request body with the shared Json instance.
 */
package technology.cariad.cat.connectedvehicle.climatisation

import io.ktor.http.HttpMethod
import kotlinx.serialization.json.Json
import technology.cariad.cat.capabilities.definitions.Climatisation.Id as ClimatisationId
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.vehicleaction.PendingRequest
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

/**
 * The json instance is kept in this class because the base class is not given it, and only
 * toVehicleAction reads it.
 */
class ClimatisationActionsDelegate(
    dataDelegate: VehicleCapabilityWithData.DataDelegate<Climatisation.Data>,
    private val json: Json,
    private val remainingActionsCount: Vehicle.RemainingActionsCount,
    private val reloadActionStatus: (Boolean) -> Unit
) : VehicleCapabilityWithDataAndActions.ActionsDelegate<Climatisation.Data>(
    dataDelegate,
    remainingActionsCount,
    reloadActionStatus,
    ClimatisationId
) {
    // Decodes the body of a pending request for the known climatisation operations.
    override fun toVehicleAction(pendingRequest: PendingRequest): Any? =
        when (pendingRequest.toOperation()) {
            // Branches match by Operation equality, so a start sent with any method other than
            // POST falls through to else. Start and settings use the same serializer and so yield
            // the same payload type.
            VehicleAction.Operation(
                VehicleAction.Operation.Type.start,
                HttpMethod.Post,
            ) -> pendingRequest.decodeBody(ClimatisationSettings.ActionSerializer, json)

            // Stop yields null, so its result cannot be told apart from an unknown operation's.
            VehicleAction.Operation(
                VehicleAction.Operation.Type.stop,
                HttpMethod.Post,
            ) -> null

            VehicleAction.Operation(
                VehicleAction.Operation.Type.settings,
                HttpMethod.Put,
            ) -> pendingRequest.decodeBody(ClimatisationSettings.ActionSerializer, json)

            else -> null
        }
}
