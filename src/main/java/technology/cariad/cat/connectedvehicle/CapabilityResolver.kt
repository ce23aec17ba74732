/*
 * The callbacks a Vehicle hands to its capabilities: how a capability is looked up in the
 * vehicle's capability list, how selected status sections are loaded in one request, and how the
 * status of pending actions is reloaded (true when the data should be refreshed afterwards).
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Result

typealias CapabilityResolver = (Capability.Identifier) -> Capability<*>?

typealias LoadSelectiveVehicleData =
    suspend (List<CapabilityStatusJob>) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>

typealias ReloadActionStatus = (Boolean) -> Unit
