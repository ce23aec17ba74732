/*
 * Polls the status of a valet alert action through AlertActionStatusRequest. It uses
 * valetAlertEndpoint, ServiceId.valetAlert, OperationId.G_DSTATUS and the valetAlertDefinition path.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class ValetAlertActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList, alertAction: AlertAction
) : AlertActionStatusRequest(mbbConnector, operationList, alertAction) {

    override val endpoint: MBBEndpoint get() = valetAlertEndpoint
    override val serviceId: ServiceId get() = ServiceId.valetAlert
    override val operationId: OperationId get() = OperationId.G_DSTATUS
    override val basePath: String get() = "valetAlertDefinition"
}
