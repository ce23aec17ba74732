/*
 * Declares the one suspend lookup of a vehicle's capabilities by VIN, returning either the
 * capabilities or a Connector error.
 */
package technology.cariad.cat.capabilitiesfinder

import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.utility.result.Result

/** Utility for fetching vehicle capabilities. */
internal interface CapabilitiesFinderRepository {
    suspend fun loadCapabilities(vin: String?): Result<VehicleCapabilities, CapabilitiesFinder.Connector.Error>
}
