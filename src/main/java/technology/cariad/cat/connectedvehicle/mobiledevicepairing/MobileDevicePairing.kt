/*
 * Represents the mobile-device pairing capability of one vehicle, identified by its VIN.
 * getSecuredActivationData first loads the stored remote start key. It then fetches a user prompt
 * proof through the repository under a device ID, and combines proof, key and time triple into a
 * lowercased activation PIN. Push notifications feed action results into the lazily built actions
 * delegate and always trigger a data reload. The companion holds the operation descriptors and
 * identifiers for this capability's pair, unpair, start and proof operations.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import technology.cariad.cat.connectedvehicle.engine.EngineControl as EngineControlFeature
import io.ktor.http.HttpMethod
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.EngineControl
import technology.cariad.cat.capabilities.definitions.MobileDevicePairing as MobileDevicePairingCapability
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleOperationId
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.common.TimeTriple
import technology.cariad.cat.connectedvehicle.performEnsuredWithDeviceId
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Constructed only inside the module; the activation flow succeeds only if a remote start key for
 * this VIN is already stored in persistence.
 */
class MobileDevicePairing internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    private val persistence: MobileDevicePairingPersistence,
    override val dataDelegate: VehicleCapabilityWithData.DataDelegate<EngineControlFeature.Data>,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<MobileDevicePairingCapability.Id>,
    VehicleCapabilityWithData<MobileDevicePairingCapability.Id, EngineControlFeature.Data> {

    override val id: MobileDevicePairingCapability.Id = MobileDevicePairingCapability.Id

    /**
     * The when has no else and so must stay exhaustive; every HttpClientWrapper variant needs its
     * own repository branch here, and Ktor is the only one handled.
     */
    private val repository: MobileDevicePairingRepository =
        when (val httpClient = connector.httpClient) {
            is HttpClientWrapper.Ktor -> MobileDevicePairingRepositoryImplKtor(httpClientWrapper = httpClient)
        }

    /**
     * Created on first access, capturing the constructor's reload callback and remaining-actions
     * counter; it is given only this capability's own identifier.
     */
    override val actionsDelegate: VehicleCapabilityWithDataAndActions.ActionsDelegate<EngineControlFeature.Data> by lazy {
        VehicleCapabilityWithDataAndActions.ActionsDelegate(
            dataDelegate = dataDelegate,
            remainingActionsCount = remainingActionsCount,
            reloadActionStatus = reloadActionStatus,
            capabilityIds = arrayOf<Capability.Identifier>(id),
        )
    }

    suspend fun getSecuredActivationData(spin: String, timeTriple: TimeTriple<*>): Result<String, ConnectedVehicle.Error> {
        // A missing key, or a read that failed and was logged by persistence, yields
        // MissingPairing before any network request is made.
        val remoteStartKey = persistence.getRemoteStartKey(vin = vin) ?: return Failure(
            error = ConnectedVehicle.Error.MissingPairing(
                vin = vin,
                reason = "Failed to find remote start key",
            ),
        )
        // performEnsuredWithDeviceId supplies the device ID to the body; any failure it returns is
        // passed on with the same error.
        return when (
            val result = performEnsuredWithDeviceId(
                operationIdentifier = userPromptProofIdentifier,
                function = { deviceId ->
                    repository.fetchUserPromptProof(
                        deviceId = deviceId,
                        spin = spin,
                        vin = vin,
                        connector = connector,
                    )
                },
            )
        ) {
            is Failure -> Failure(
                error = result.error,
            )
            is Success -> {
                when (val userPromptProof = computeUserPromptProof(
                    timeTriple = timeTriple,
                    secTokenHash = result.result.userPromptProof,
                    remoteStartKey = remoteStartKey,
                )) {
                    is Success -> {
                        val activationPin = userPromptProof.result
                        // The PIN is lowercased, so callers always receive lower-case text
                        // whatever case computeUserPromptProof returns.
                        Success(result = activationPin.lowercase())
                    }
                    is Failure -> Failure(
                        error = userPromptProof.error,
                    )
                }
            }
        }
    }

    /**
     * Only Action details update a pending action, matched by requestId; any other details skip
     * straight to the reload below.
     */
    fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification<MobileDevicePairingPushNotificationDetails>) {
        (pushNotification.details as? MobileDevicePairingPushNotificationDetails.Action)?.let {
            actionsDelegate.tryUpdateActionStatus(
                vehicleRequestId = it.requestId,
                newStatus = it.result,
            )
        }
        // Runs for every notification, so vehicle data is refreshed even when no action status
        // changed.
        dataDelegate.loadableData.reload()
    }

    fun computeUserPromptProof(
        timeTriple: TimeTriple<*>,
        secTokenHash: String,
        remoteStartKey: String,
    ): Result<String, ConnectedVehicle.Error> {
        throw NullPointerException()
    }

    companion object Operation {
        val pairActionOperation: VehicleAction.Operation = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.pair,
            httpMethod = HttpMethod.Post,
        )

        val unpairActionOperation: VehicleAction.Operation = VehicleAction.Operation(
            type = VehicleAction.Operation.Type.unpair,
            httpMethod = HttpMethod.Delete,
        )

        val startOperationIdentifier: OperationIdentifier = OperationIdentifier(
            capabilityId = MobileDevicePairingCapability.Id,
            operationId = MobileDevicePairingCapability.Operations.startOperation,
        )

        val pairOperationIdentifier: OperationIdentifier = OperationIdentifier(
            capabilityId = MobileDevicePairingCapability.Id,
            operationId = MobileDevicePairingCapability.Operations.pairOperation,
        )

        val unpairOperationIdentifier: OperationIdentifier = OperationIdentifier(
            capabilityId = MobileDevicePairingCapability.Id,
            operationId = MobileDevicePairingCapability.Operations.unpairOperation,
        )

        /**
         * Unlike the others, this identifier is scoped to the EngineControl capability and uses a
         * Fake operation ID; getSecuredActivationData passes it to performEnsuredWithDeviceId for
         * the proof fetch.
         */
        val userPromptProofIdentifier: OperationIdentifier = OperationIdentifier(
            capabilityId = EngineControl.Id,
            cvOperationId = ConnectedVehicleOperationId.Fake(rawValue = "getUserPromptProofFakeOperationId"),
        )
    }

    /**
     * Prints only id and VIN.
     */
    override fun toString(): String =
        "MobileDevicePairing(id=$id, vin=$vin)"
}
