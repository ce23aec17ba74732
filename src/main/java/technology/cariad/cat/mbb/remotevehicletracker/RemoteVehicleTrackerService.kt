/*
 * Exposes the remote vehicle tracker of one vehicle as a reporting service whose report is the
 * call center number. Loading goes through fetchReport. It first makes sure the system operation
 * list for the call request operation is available, then sends a CallCenterRequest built from that
 * list and the vin. The same resultHandler is given to both steps. create restores a service from
 * stored JSON using the CallCenter deserializer.
 */
package technology.cariad.cat.mbb.remotevehicletracker

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Result
import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.requireSystemOperation
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * This class represents an MBB Remote Vehicle Tracker reporting service.
 */
class RemoteVehicleTrackerService(
    vehicle: Vehicle,
    reportResult: LoadableResult<CallCenter>?
) : ServiceWithReport<CallCenter>(
    serviceId = ServiceId.rvt,
    vehicle = vehicle,
    reportResult = reportResult
) {

    companion object {

        /**
         * Rebuilds a service from its serialized report; the report's JSON is read back through
         * CallCenter.Deserializer, which expects the flat phoneNumber form.
         */
        fun create(
            vehicle: Vehicle,
            serialized: JSONObject
        ): RemoteVehicleTrackerService {
            return RemoteVehicleTrackerService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, CallCenter.Deserializer)
            )
        }
    }

    /**
     * The report comes from the system operation list, so no operation of the operation list is
     * bound to it.
     */
    override val operationId: OperationId? = null

    /**
     * A report may be loaded only while the service is enabled.
     */
    override fun canLoadReport(): Boolean = isEnabled()

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<CallCenter, MBBError>) -> Unit
    ) {
        // Looks up the call request operation without its child operations and schedules the work
        // on WorkerHandler. onResult receives the resolved system operation list and builds the
        // request with the vin taken from operationList, sending it on behalf of this service.
        requireSystemOperation(
            operationId = SystemOperationList.Service.Operation.Id.callRequest,
            serviceId = SystemOperationList.Service.Id.callRequest,
            mbbConnector = mbbConnector,
            alwaysRequireSystemOperationList = false,
            completionHandler = WorkerHandler,
            // Only failures arrive here; the request itself reports to resultHandler.
            resultHandler = { failure -> @Suppress("UNCHECKED_CAST") resultHandler(failure as Result<CallCenter, MBBError>) },
            requestHandler = { systemOperationList ->
                sendRequestWithResult(CallCenterRequest(mbbConnector, operationList.vin, systemOperationList),
                    resultHandler
                )
            }
        )
    }
}
