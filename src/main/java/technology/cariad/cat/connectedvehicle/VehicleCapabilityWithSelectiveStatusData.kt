/*
 * Narrows the data delegate to one that can also fetch status for a given list of status jobs.
 * This is what fetchSelectiveStatus depends on.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.utility.result.Result

interface VehicleCapabilityWithSelectiveStatusData<
    Id : Capability.Identifier,
    DataType : DataWithCarCapturedTimestamp
    > : VehicleCapabilityWithData<Id, DataType> {

    abstract class DataDelegate<DataType> :
        VehicleCapabilityWithData.DataDelegate<DataType>() {

        /**
         * Takes the jobs to query and returns either the selective vehicle status or a
         * ConnectedVehicle error.
         */
        abstract val fetchStatus: suspend (
            statusJobs: List<CapabilityStatusJob>
        ) -> Result<SelectiveVehicleStatus, ConnectedVehicle.Error>
    }

    override val dataDelegate: DataDelegate<DataType>
}
