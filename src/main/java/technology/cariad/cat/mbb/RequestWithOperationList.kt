/*
 * Authorized MBB request that keeps the vehicle's operation list for subclasses to read.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.mbb.rolesandrights.OperationList

abstract class RequestWithOperationList<ResultType>(
    mbbConnector: MBBConnector,
    val operationList: OperationList
) : MBBAuthorizedRequest<ResultType>(mbbConnector)
