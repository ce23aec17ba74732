/*
 * Defines the geofencing variant of the generic definition-list set request. The base
 * SetDefinitionListRequest holds the connector, operation list and definitions, and this class
 * only supplies the endpoint, the service and operation ids, the three JSON key names and the
 * endpoint path that the base class works with.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class GeofencingSetDefinitionListRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    definitions: List<GeofencingDefinition>,
) : SetDefinitionListRequest<GeofencingDefinition>(
        mbbConnector,
    operationList,
    definitions
) {

    override val endpoint: MBBEndpoint
        get() = geofencingEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.geofence

    /**
     * Matches the operation id that GeofencingService.setDefinitionList passes to
     * performAlertActionSetRequest.
     */
    override val operationId: OperationId
        get() = OperationId.P_DLIST_ALIAS

    /**
     * itemKey, listKey and countKey are three distinct strings that the base class uses when
     * building the body.
     */
    override val itemKey: String
        get() = "geofencingDefinition"
    override val listKey: String
        get() = "geofencingDefinitionList"
    override val countKey: String
        get() = "geofencingDefinitions"

    override val endpointPath: String  get() = "geofencingDefinitionList"
}
