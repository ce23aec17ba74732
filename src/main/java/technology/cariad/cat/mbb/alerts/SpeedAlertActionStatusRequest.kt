/*
 * Requests the status of a speed alert action by specializing the shared alert action status
 * request with the speed alert endpoint, the rolesAuthorizationV2 service, the gDlstatus operation
 * and the speedAlertDefinitionList base path.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

internal class SpeedAlertActionStatusRequest(
	mbbConnector: MBBConnector,
	operationList: OperationList,
	alertAction: AlertAction,
) : AlertActionStatusRequest(
	mbbConnector = mbbConnector,
	operationList = operationList,
	alertAction = alertAction
) {
	override val serviceId: ServiceId
		get() = ServiceId.speedAlert

	override val endpoint: MBBEndpoint
		get() = speedAlertEndpoint

	override val operationId: OperationId
		get() = OperationId.G_DLSTATUS

	override val basePath: String get() = "speedAlertDefinitionList"
}
