/*
 * Builds authorized MBB requests for one system operation and decides where each request is sent.
 * The final buildRequest first calls resolveBaseUriAndEndpoint. When the connector uses invocation
 * URLs, that method takes the URL from the system operation list, preferring the operation's URL
 * over the service's. Otherwise it asks the subclass's resolveBaseUri and resolveEndpoint. The
 * resulting pair goes to the abstract buildRequest overload. Missing or invalid invocation URL
 * exceptions come back as serialization errors, which toConnectorError turns into roles-and-rights
 * errors.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.withSystemOperationId
import technology.cariad.cat.mbb.exceptions.withSystemServiceId
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.mergeFrom

@Suppress("KDocUnresolvedReference")
abstract class RequestWithSystemOperationList<ResultType>(
    mbbConnector: MBBConnector,
    val systemOperationList: SystemOperationList
): MBBAuthorizedRequest<ResultType>(mbbConnector) {

    abstract fun resolveEndpoint(): MBBEndpoint

    /**
     * @returns a unique System Operation ID.
     */
    abstract fun operationId(): SystemOperationList.Service.Operation.Id

    /**
     * @returns the ID of the System Service.
     */
    abstract fun serviceId(): SystemOperationList.Service.Id

    /**
     * Adds the service and operation IDs to the parent's context, so every error built from it,
     * including the roles-and-rights errors below, names the system operation involved.
     */
    override val errorContext: ContextualizedErrorContext
        get() = super.errorContext
            .withSystemServiceId(serviceId())
            .withSystemOperationId(operationId())

    /**
     * Joins the connector class name, service ID and operation ID with dots; for example, service
     * "a" and operation "b" give "MBBConnector.a.b".
     */
    override val requestIdentifier: String
        get() = "${MBBConnector::class.java.simpleName}.${serviceId().rawValue}.${operationId().rawValue}"

    override fun toConnectorError(httpError: HttpError): MBBError {
        return when (httpError) {

            is HttpError.RequestSerialization -> {
                // Only the two invocation URL exceptions are mapped here, and the merged context
                // keeps this request's IDs plus whatever the HTTP error recorded; every other
                // serialization failure and every other HttpError kind fall to the parent mapping.
                if (httpError.context.underlyingThrowable is InvocationUrlMissingException) {
                    MBBError.RolesAndRights(
                        RolesAndRightsError.InvocationUrlMissing(
                            context = errorContext.mergeFrom(httpError.context)
                        )
                    )
                } else if (httpError.context.underlyingThrowable is InvocationUrlInvalidException) {
                    MBBError.RolesAndRights(
                        RolesAndRightsError.InvocationUrlInvalid(
                            context = errorContext.mergeFrom(httpError.context)
                        )
                    )
                } else {
                    super.toConnectorError(httpError)
                }
            }

            else -> super.toConnectorError(httpError)

        }
    }

    @Throws(
        ConnectorErrorOccurredException::class,
        InvocationUrlInvalidException::class,
        InvocationUrlMissingException::class
    )
    /**
     * Final, so every request goes through URL resolution first; subclasses implement the overload
     * that receives the resolved base URI and endpoint.
     */
    final override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        val baseUriAndEndpoint = resolveBaseUriAndEndpoint()

        return buildRequest(
            mbbBaseUri = baseUriAndEndpoint.first,
            mbbEndpoint = baseUriAndEndpoint.second,
            authorizationHeaders = authorizationHeaders
        )
    }

    /**
     * @returns the base URI and endpoint, taken from the invocation URL if the connector uses them.
     */
    @Throws(InvocationUrlInvalidException::class, InvocationUrlMissingException::class)
    open fun resolveBaseUriAndEndpoint(): Pair<Uri, MBBEndpoint> {
        val mbbBaseUri: Uri
        val mbbEndpoint: MBBEndpoint
        val rawInvocationUrl: Uri?

        if (connector.useInvocationUrls) {
            // Either lookup can yield null; the operation's URL wins over the service's, and
            // InvocationUrlMissingException is thrown when neither is set.
            val service = systemOperationList.getService(serviceId())
            val operation = service?.getOperation(operationId())
            rawInvocationUrl = operation?.invocationUrl ?: service?.invocationUrl ?: run {
                throw InvocationUrlMissingException()
            }
            // Throws InvocationUrlInvalidException when the URL lacks a scheme, an authority or a
            // path.
            val result = toBaseUriAndEndpoint(rawInvocationUrl)
            mbbBaseUri = result.first
            mbbEndpoint = result.second
        } else {
            // Without invocation URLs the system operation list is not consulted at all.
            mbbBaseUri = resolveBaseUri()
            mbbEndpoint = resolveEndpoint()
        }

        return Pair(mbbBaseUri, mbbEndpoint)
    }

    @Throws(ConnectorErrorOccurredException::class)
    abstract fun buildRequest(
        mbbBaseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest

    abstract fun resolveBaseUri(): Uri
}
