/*
 * Specialises the generic violations request for geofencing. AlertViolationsRequest takes the
 * connector, operation list and optional limit, and this class supplies the endpoint, ids and JSON
 * key names and turns each item object into a GeofencingViolation through parseViolation.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class GeofencingViolationsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    limit: Int?,
) : AlertViolationsRequest<GeofencingViolation>(
    mbbConnector,
    operationList,
    limit
) {

    override val endpoint: MBBEndpoint
        get() = geofencingEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.geofence

    /**
     * This is the same getGAlertsAlias id that GeofencingService uses in loadViolations and
     * isViolationsSupported.
     */
    override val operationId: OperationId
        get() = OperationId.G_ALERTS_ALIAS

    /**
     * endpointName and listKey share the value geofencingAlerts, while itemKey is the singular
     * geofencingAlert.
     */
    override val endpointName: String
        get() = "geofencingAlerts"

    override val itemKey: String
        get() = "geofencingAlert"

    override val listKey: String
        get() = "geofencingAlerts"

    override fun parseViolation(jsonObject: JSONObject) = GeofencingViolation(jsonObject)

}
