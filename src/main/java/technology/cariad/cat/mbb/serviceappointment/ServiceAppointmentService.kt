/*
 * Exposes a vehicle's service appointments as a report service. Each fetch sends a new
 * GetServiceAppointmentRequest and hands the result to the caller's handler. The service can be
 * rebuilt from JSON with a previously stored report result.
 */
package technology.cariad.cat.mbb.serviceappointment

import technology.cariad.cat.mbb.sendOptionalReportRequest
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.exceptions.MBBError
import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.observing.LoadableResult

/**
 * ServiceAppointmentService
 *
 * Vehicle service which provides information about the registered service appointments for a vehicle.
 */
class ServiceAppointmentService internal constructor(
    vehicle: Vehicle,
    reportResult: LoadableResult<ServiceAppointmentList>?
) : ServiceWithReport<ServiceAppointmentList>(
    serviceId = ServiceId.dealerAppoint,
    vehicle = vehicle,
    reportResult = reportResult
) {
    /**
     * Starts with no stored report, so the first result has to come from fetchReport.
     */
    internal constructor(vehicle: Vehicle) : this(vehicle, null)

    /**
     * Matches the operation id returned by GetServiceAppointmentRequest.getOperationId, paired
     * with the appointment service id given to the superclass.
     */
    override val operationId: OperationId
        get() = OperationId.G_SAPP

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<ServiceAppointmentList, MBBError>) -> Unit
    ) {
        // A new request is built for every fetch, using the connector and operation list passed
        // in.
        val request = GetServiceAppointmentRequest(mbbConnector, operationList)
        sendOptionalReportRequest(request, resultHandler)
    }

    companion object {
        /**
         * The stored result is decoded with the ServiceAppointmentList companion, so it must be in
         * the format written by ServiceAppointmentList.serialize, not in the server format.
         */
        fun deserialize(vehicle: Vehicle, serialized: JSONObject): ServiceAppointmentService =
            ServiceAppointmentService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, ServiceAppointmentList)
            )
    }
}
