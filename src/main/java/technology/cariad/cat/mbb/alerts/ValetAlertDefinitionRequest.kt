/*
 * Fetches the valet alert definition by giving the generic DefinitionsRequest the valet endpoint,
 * service id and operation id, and lets that base class run the HTTP exchange. The response body
 * is unwrapped from its "valetAlertDefinition" key and passed to ValetAlertDefinition's JSON
 * constructor.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

class ValetAlertDefinitionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    status: AlertAction.State
) : DefinitionsRequest<ValetAlertDefinition>(mbbConnector, operationList, status) {
    override val endpoint: MBBEndpoint
        get() = valetAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.valetAlert

    override val operationId: OperationId
        get() = OperationId.G_DEF

    override val endpointName: String
        get() = "valetAlertDefinition"

    /**
     * Reads the object stored under the same key as endpointName, and getObjectInstance hands it
     * to fromJson to build the definition.
     */
    override fun parseDefinition(jsonObject: JSONObject) =
        jsonObject.getObjectInstance("valetAlertDefinition") {
            fromJson(
                it
            )
        }

    companion object {
        fun fromJson(json: JSONObject) = ValetAlertDefinition(json)
    }
}
