/*
 * Deletes geofencing alert violations under the "geofencingAlerts" path on geofencingEndpoint with
 * the geofence service id.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class GeofencingDeleteViolationsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    violationId: String?
) : DeleteViolationsRequest(mbbConnector, operationList, violationId) {

    override val endpoint: MBBEndpoint get() = geofencingEndpoint

    override val serviceId: ServiceId get() = ServiceId.geofence

    override val resourcePath: String
        get() = "geofencingAlerts"

    /**
     * The operation id follows the path: a non-null violationId, which is appended as "/id", uses
     * dAlertAlias, while null, which leaves the bare path, uses dAlertsAlias.
     */
    override val operationId: OperationId get() = violationId?.let { OperationId.D_ALERT_ALIAS } ?: OperationId.D_ALERTS_ALIAS
}
