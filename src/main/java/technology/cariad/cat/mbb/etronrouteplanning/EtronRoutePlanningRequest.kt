/*
 * Base class for the route planning requests. It makes them authorize through an MBBAuthProvider
 * built from the connector's authentication manager.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbbauth.MBBAuthProvider

abstract class EtronRoutePlanningRequest<ResultType>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<ResultType>(mbbConnector, operationList) {
    /**
     * A new provider is built on every read, using the security level of the request's operation
     * list.
     */
    override val authorizationProvider
        get() = MBBAuthProvider(connector.authenticationManager, securityLevel = operationList.securityLevel)
}
