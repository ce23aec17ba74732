/*
 * Adds a target service to authorized MBB requests. Subclasses give a service id, an operation
 * name, a fixed base URI and endpoint, and they build the HTTP request themselves. createRequest
 * first decides where the request goes: from the operation list's invocation URLs or from the
 * fixed values, depending on the connector. It then hands that choice to buildRequest. Errors
 * carry the service id and the VIN, and failed URL lookups are reported as roles-and-rights
 * errors.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.exceptions.withVehicleIdentifier
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbbauth.MBBAuthProvider
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin

abstract class RequestWithServiceId<ResultType>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithOperationList<ResultType>(mbbConnector, operationList) {

    /**
     * Produces names of the form "MBBConnector.<service rawValue>.<operationName>".
     */
    override val requestIdentifier: String
        get() = "MBBConnector.${serviceId.rawValue}.$operationName"

    abstract override val authorizationProvider: MBBAuthProvider

    abstract val serviceId: ServiceId

    abstract val operationName: String

    abstract val baseUri: Uri

    abstract val endpoint: MBBEndpoint

    /**
     * The VIN is added twice, as VIN and as vehicle identifier, and it is taken from
     * authorizationProvider each time the context is read.
     */
    override val errorContext: ContextualizedErrorContext
        get() = super.errorContext.withServiceId(serviceId)
            .withVin(authorizationProvider.vin)
            .withVehicleIdentifier(authorizationProvider.vin)

    /**
     * Final, so every subclass goes through the invocation URL choice and changes only
     * buildRequest or baseUriAndEndpoint.
     */
    final override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        val (uri, endpoint) = baseUriAndEndpoint()
        return buildRequest(uri, endpoint, authorizationHeaders)
    }

    // Uses the invocation URL of the service when the connector works with invocation URLs.
    open fun baseUriAndEndpoint(): Pair<Uri, MBBEndpoint> {
        // With invocation URLs on, baseUri and endpoint are ignored. A service absent from the
        // operation list, or one without a URI, throws InvocationUrlMissingException.
        return if (connector.useInvocationUrls) {
            operationList.findService(serviceId)?.uri?.let { toBaseUriAndEndpoint(it) }
                ?: throw InvocationUrlMissingException()
        } else {
            baseUri to endpoint
        }
    }

    abstract fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest

    /**
     * The two invocation URL exceptions are recognised only as the underlying throwable of a
     * RequestSerialization error. Everything else goes to the parent mapping.
     */
    override fun toConnectorError(httpError: HttpError): MBBError = when (httpError) {
        is HttpError.RequestSerialization -> when (httpError.context.underlyingThrowable) {
            is InvocationUrlMissingException -> MBBError.RolesAndRights(
                RolesAndRightsError.InvocationUrlMissing(errorContext)
            )
            is InvocationUrlInvalidException -> MBBError.RolesAndRights(
                RolesAndRightsError.InvocationUrlInvalid(errorContext)
            )
            else -> super.toConnectorError(httpError)
        }
        else -> super.toConnectorError(httpError)
    }
}
