/*
 * Deletes speed alert violations through DeleteViolationsRequest. It supplies the speed alert
 * endpoint, the roles-authorization service, the "speedAlerts" resource path and an operation id
 * that depends on whether one violation is targeted.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

internal class SpeedAlertDeleteViolationsRequest(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        id: String?) : DeleteViolationsRequest(mbbConnector, operationList, id) {

    override val endpoint: MBBEndpoint
        get() = speedAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.speedAlert

    /**
     * When violationId is set, dAlert is used, falling back to dAlerts if dAlert is null. Without
     * an id, dAlerts is always used.
     */
    override val operationId: OperationId
        get() = if (violationId != null) {
            OperationId.D_ALERT ?: OperationId.D_ALERTS
        }
        else OperationId.D_ALERTS

    override val resourcePath: String
        get() = "speedAlerts"
}
