/*
 * Ties the license report to a vehicle under the appLicense service: fetchReport sends a
 * GetLicenseBundleRequest built from the given connector and operation list, and the result goes
 * straight to the caller's handler. The companion's create restores an earlier report from its
 * serialized JSON, using LicenseScreenInformationReport's Deserializer.
 */
package technology.cariad.cat.mbb.licensescreen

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
 * LicenseScreen Service
 */
class LicenseScreenService internal constructor(
    vehicle: Vehicle,
    reportResult: LoadableResult<LicenseScreenInformationReport>?
) : ServiceWithReport<LicenseScreenInformationReport>(
    serviceId = ServiceId.appLicense,
    vehicle = vehicle,
    reportResult = reportResult
) {

    /**
     * LICENSES and the appLicense service id given to the base class match what
     * GetLicenseBundleRequest reports, so both places must change together.
     */
    override val operationId get() = OperationId.getLicenses

    override fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (Result<LicenseScreenInformationReport, MBBError>) -> Unit
    ) {
        // The service itself is passed as mbbService, and resultHandler is forwarded unchanged as
        // the completion handler.
        sendRequestWithResult(
            request = GetLicenseBundleRequest(
                mbbConnector = mbbConnector,
                operationList = operationList
            ),
            resultHandler = resultHandler
        )
    }

    internal companion object {
        /**
         * Creates the service with the report restored from its serialized form.
         */
        internal fun create(vehicle: Vehicle, serialized: JSONObject?) =
            LicenseScreenService(
                vehicle = vehicle,
                reportResult = ServiceWithReport.restoreReport(serialized, LicenseScreenInformationReport)
            )
    }
}
