/*
 * Fetches the speed alert definition list for one status by filling in the hooks of
 * DefinitionsRequest: the speed alert endpoint, the roles-authorization service and operation ids,
 * an endpoint name and a response parser.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class SpeedAlertDefinitionListRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    status: AlertAction.State
) : DefinitionsRequest<SpeedAlertDefinitionList>(mbbConnector, operationList, status) {

    override val endpoint: MBBEndpoint
        get() = speedAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.speedAlert

    override val operationId: OperationId
        get() = OperationId.G_DLIST

    override val endpointName: String
        get() = "speedAlertDefinitionList"

    /**
     * Takes the "speedAlertDefinitionList" object out of the response and builds it with the
     * server-shape constructor of SpeedAlertDefinitionList.
     */
    override fun parseDefinition(jsonObject: JSONObject): SpeedAlertDefinitionList {
        return jsonObject.getObjectInstance("speedAlertDefinitionList") { SpeedAlertDefinitionList(it) }
    }
}
