/*
 * Is the common base of the appointment requests. It fixes the endpoint, base URI and service id,
 * and turns two known server error codes into typed appointment errors. Subclasses add only the
 * HTTP request, the operation id, the accepted statuses and the parsing.
 */
package technology.cariad.cat.mbb.serviceappointment

import android.net.Uri
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

internal abstract class ServiceAppointmentRequest<ResultType>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) :
    RequestWithServiceIdAndOperationId<ResultType>(
        mbbConnector = mbbConnector,
        operationList = operationList
    ) {

    /**
     * The fully qualified name reaches the package-level endpoint. A bare endpoint here would
     * refer to this property and make the getter call itself.
     */
    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.serviceappointment.endpoint

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val serviceId: ServiceId
        get() = ServiceId.dealerAppoint

    /**
     * Only 400 responses with one of the two listed codes become ServiceAppointment errors. Other
     * 400 codes and all other statuses fall through to the superclass.
     */
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
        return when (errorPayloadType.httpStatus) {
            HttpStatus.badRequest -> {
                when (errorPayloadType.errorCode) {
                    "OTV.business.1002" -> {
                        // getErrorContext supplies the context stored in the error, as with the
                        // other code below.
                        MBBError.ServiceAppointment(ServiceAppointmentError.UnknownVin(errorContext))
                    }

                    "OTV.business.1006" -> {
                        MBBError.ServiceAppointment(
                            ServiceAppointmentError.InvalidServicePartner(
                                errorContext
                            )
                        )
                    }

                    else -> {
                        super.mapErrorPayload(errorPayloadType)
                    }
                }
            }

            else -> super.mapErrorPayload(errorPayloadType)
        }
    }
}
