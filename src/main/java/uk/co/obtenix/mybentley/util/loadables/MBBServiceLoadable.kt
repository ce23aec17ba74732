/*
 * Builds a ServiceLoadable for an MBB vehicle by converting the vehicle with createBindable and
 * passing the rest straight to the superclass.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.vehicle.createBindable

/**
 * block is the suspending fetch: it receives a cancellation signal and returns a Result of either
 * ResultType or ErrorType.
 */
class MBBServiceLoadable<ResultType: Any, ErrorType : SDKError>(
    debugDescription: String,
    initialLoadableResult: LoadableResult<*>?,
    persistenceDelegate: PersistenceDelegate,
    rolesAndRightsServiceEnabled: () -> Boolean,
    mbbVehicle: Vehicle,
    block: suspend (cancellationSignal: Any?) -> Result<ResultType, ErrorType>
) : ServiceLoadable<ResultType, ErrorType>(
    debugDescription,
    initialLoadableResult,
    persistenceDelegate,
    createBindable(mbbVehicle),
    rolesAndRightsServiceEnabled,
    block
)
