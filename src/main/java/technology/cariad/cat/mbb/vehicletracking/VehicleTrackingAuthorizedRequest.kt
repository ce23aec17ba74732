/*
 * Shared base for vehicle tracking requests. It fixes the base URI to the connector's falBaseUrl,
 * the endpoint to vehicleEndpoint and the service id to sto. Subclasses supply the path, operation
 * id and parsing.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue

abstract class VehicleTrackingAuthorizedRequest<Result>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<Result>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = vehicleEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.vts

    /**
     * A missing errorCode is looked up as an empty string. A code that matches a
     * VehicleTrackingError.Reason becomes a VehicleTracking error; any other code falls back to
     * the parent mapping.
     */
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
        val code = errorPayloadType.errorCode ?: ""
        code.findEnumByStringValue<VehicleTrackingError.Reason>()?.let { reason ->
            return MBBError.VehicleTracking(VehicleTrackingError(reason, errorContext))
        }
        return super.mapErrorPayload(errorPayloadType)
    }
}
