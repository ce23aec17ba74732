/*
 * Capabilities with loadable data supply only a DataDelegate. data simply forwards to the
 * delegate's loadableData, so both always refer to the same Loadable.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.Loadable

interface VehicleCapabilityWithData<Id : Capability.Identifier, DataType : DataWithCarCapturedTimestamp> :
    VehicleCapability<Id> {

    abstract class DataDelegate<DataType> {
        abstract val loadableData: Loadable<DataType, ConnectedVehicle.Error>
    }

    val dataDelegate: DataDelegate<DataType>
    val data: Loadable<DataType, ConnectedVehicle.Error>
        get() = dataDelegate.loadableData
}
