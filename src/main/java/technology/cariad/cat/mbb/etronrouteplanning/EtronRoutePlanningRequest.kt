/*
 * Base class for the route planning requests. It makes them authorize through an MBBAuthProvider
 * built from the connector's authentication manager.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList

abstract class EtronRoutePlanningRequest<ResultType>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<ResultType>(mbbConnector, operationList) {
    // Authorization uses the base class provider (scope of the operation, operation list VIN);
    // MBBAuthProvider takes no security level.
}
