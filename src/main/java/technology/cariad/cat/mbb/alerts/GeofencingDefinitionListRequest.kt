/*
 * Requests the geofencing definition list for one alert status from geofencingEndpoint, using the
 * geofence service with dAlertAlias2 and the "geofencingDefinitionList" endpoint name, while
 * DefinitionsRequest drives the call.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

class GeofencingDefinitionListRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    status: AlertAction.State
) : DefinitionsRequest<GeofencingDefinitionList>(mbbConnector, operationList, status) {

    override val endpoint: MBBEndpoint get() = geofencingEndpoint

    override val serviceId get() = ServiceId.geofence

    override val operationId: OperationId get() = OperationId.D_ALERT_ALIAS2

    override val endpointName get() = "geofencingDefinitionList"

    /**
     * The response wraps the list in a "geofencingDefinitionList" object; that inner object is
     * required and is handed to the GeofencingDefinitionList JSONObject constructor.
     */
    override fun parseDefinition(jsonObject: JSONObject): GeofencingDefinitionList =
        jsonObject.getObjectInstance("geofencingDefinitionList") { GeofencingDefinitionList(it) }
}
