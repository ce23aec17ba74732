/*
 * Narrows a service request to one operation. The operation id names the request, is added to
 * error contexts, and selects both the authorization scope and the invocation URL from the
 * operation list.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import technology.cariad.cat.mbb.exceptions.withOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbbauth.MBBAuthProvider
import technology.cariad.cat.utility.error.ContextualizedErrorContext

abstract class RequestWithServiceIdAndOperationId<ResultType>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceId<ResultType>(mbbConnector, operationList) {

    abstract val operationId: OperationId

    /**
     * Final, so the request name always ends with the operation id's raw value.
     */
    final override val operationName: String
        get() = operationId.rawValue

    override val errorContext: ContextualizedErrorContext
        get() = super.errorContext.withOperationId(operationId)

    override val authorizationProvider: MBBAuthProvider
        get() {
            // Falls back to the default scope when the operation list has none for this operation.
            val scope = operationList.findScope(serviceId, operationId)
                ?: connector.authenticationManager.oAuthScope
            // A new provider is built on every read, using the operation list's VIN. errorContext
            // also reads this getter each time it is built.
            return MBBAuthProvider(
                connector.authenticationManager,
                scope,
                operationList.vin
            )
        }

    // Prefers the invocation URL of the operation over the one of the service.
    override fun baseUriAndEndpoint(): Pair<Uri, MBBEndpoint> {
        // Lookup order is the operation's URI, then the service's URI, then
        // InvocationUrlMissingException. For example, an operation without a URI under a service
        // that has one uses the service URI.
        return if (connector.useInvocationUrls) {
            val service = operationList.findService(serviceId)
            val uri = service?.findOperation(operationId)?.uri
                ?: service?.uri
                ?: throw InvocationUrlMissingException()
            toBaseUriAndEndpoint(uri)
        } else {
            baseUri to endpoint
        }
    }
}
