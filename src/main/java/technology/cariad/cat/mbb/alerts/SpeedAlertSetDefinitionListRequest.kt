/*
 * Sends the speed alert definition list to the vehicle. All request building lives in
 * SetDefinitionListRequest, and this class only supplies the speed alert endpoint, service and
 * operation ids, and JSON names.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class SpeedAlertSetDefinitionListRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    definitions: List<SpeedAlertDefinition>
) : SetDefinitionListRequest<SpeedAlertDefinition>(mbbConnector, operationList, definitions) {

    override val endpoint: MBBEndpoint get() = speedAlertEndpoint
    override val serviceId: ServiceId get() = ServiceId.speedAlert
    override val operationId: OperationId get() = OperationId.P_DLIST
    /**
     * These keys are the JSON names the base class works with for the definition body. listKey and
     * endpointPath use the same string, so changing one does not change the other.
     */
    override val itemKey: String get() = "speedAlertDefinition"
    override val listKey: String get() = "speedAlertDefinitionList"
    override val countKey: String get() = "speedAlertDefinitions"
    override val endpointPath: String get() = "speedAlertDefinitionList"
}
