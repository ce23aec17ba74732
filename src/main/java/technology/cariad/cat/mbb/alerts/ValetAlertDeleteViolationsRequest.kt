/*
 * Deletes valet alert violations, either one by id or all of them, by giving the generic
 * DeleteViolationsRequest the valet endpoint, service, operation and the "valetAlerts" resource
 * path.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class ValetAlertDeleteViolationsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    id: String?
) : DeleteViolationsRequest(mbbConnector, operationList, id) {
    override val endpoint: MBBEndpoint
        get() = valetAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.valetAlert

    /**
     * A null violationId selects the delete-all operation. With an id, D_ALERT is used,
     * falling back to delete-all when it yields null.
     */
    override val operationId: OperationId
        get() = if (violationId == null) {
            OperationId.D_ALERTS
        } else {
            OperationId.D_ALERT ?: OperationId.D_ALERTS
        }

    override val resourcePath: String
        get() = "valetAlerts"
}
