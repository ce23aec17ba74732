/*
 * Specialises the alert action status request for geofencing: it targets geofencingEndpoint under
 * the "geofencingDefinitionList" base path with the geofence service and gDlistAlias operation
 * ids, while AlertActionStatusRequest does the request work for the given alertAction.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class GeofencingActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    alertAction: AlertAction
) : AlertActionStatusRequest(mbbConnector, operationList, alertAction) {

    override val endpoint: MBBEndpoint get() = geofencingEndpoint

    override val serviceId get() = ServiceId.geofence

    override val operationId get() = OperationId.G_DLIST_ALIAS

    override val basePath get() = "geofencingDefinitionList"
}
