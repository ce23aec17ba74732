/*
 * Abstracts the network call that returns a user prompt proof for a device ID, spin and VIN,
 * reporting errors as ConnectedVehicle.Error.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.utility.result.Result

interface MobileDevicePairingRepository {
    suspend fun fetchUserPromptProof(
        deviceId: String,
        spin: String,
        vin: String,
        connector: ConnectedVehicle.Connector,
    ): Result<UserPromptProofResponse, ConnectedVehicle.Error>
}
