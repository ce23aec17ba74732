/*
 * Exposes a vehicle's parking position as a capability whose value is loaded through an observable
 * proxy. The constructor picks the repository from the connector's HTTP client. The proxy's loader
 * calls that repository inside performEnsured, using the companion's operation identifier. It then
 * maps a successful response to its data field and passes the position or the error on to the
 * proxy's promise. Until a load completes, the position stays null.
 */
package technology.cariad.cat.connectedvehicle.parkingposition

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.ParkingPosition.Id
import technology.cariad.cat.capabilities.definitions.ParkingPosition.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

class ParkingPosition(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    private val getCapability: (Capability.Identifier) -> Capability<*>?,
) : VehicleCapability<Id> {

    override val id = Id

    // Only the Ktor client is supported; any other client fails the exhaustive when.
    private val repository: ParkingPositionRepository = when (val client = connector.httpClient) {
        is HttpClientWrapper.Ktor -> ParkingPositionRepositoryImplKtor(httpClientWrapper = client)
    }

    /**
     * The proxy holds a nullable position, which stays null until the loader has run.
     */
    private val positionProxy = createBiProxy<CapturedPosition?, ConnectedVehicle.Error>(
        loadingHandler = { promise ->
            val response = performEnsured(operationIdentifier = operationIdentifier) {
                // A successful response without a body yields a null position, which reaches
                // observers as a new value rather than as a failure.
                repository.fetchPosition(vin = vin, connector = connector)
            }
            val result: Result<CapturedPosition?, ConnectedVehicle.Error> = when (response) {
                is Success -> Success(response.result?.data)
                is Failure -> Failure(response.error)
            }
            when (result) {
                is Success -> promise.newValue(newValue = result.result)
                is Failure -> promise.failure(error = result.error)
            }
        },
    )

    val position: Loadable<CapturedPosition?, ConnectedVehicle.Error> get() = positionProxy.loadable

    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
        get() = getCapability

    override fun toString(): String {
        return "ParkingPosition(id=$id, vin=$vin)"
    }

    companion object {
        /**
         * Shared by every instance, so each vehicle reports this operation under the same
         * identifier.
         */
        val operationIdentifier = OperationIdentifier(
            capabilityId = Id,
            operationId = Operations.parkingPositionOperation,
        )
    }
}
