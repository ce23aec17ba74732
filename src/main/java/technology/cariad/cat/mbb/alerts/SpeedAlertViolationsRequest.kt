/*
 * Fetches speed alert violations through AlertViolationsRequest. It supplies the speed alert
 * endpoint, ids and JSON keys, and parses each returned item as a SpeedAlertViolation.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class SpeedAlertViolationsRequest(
    mbbConnector: MBBConnector, operationList: OperationList,
    limit: Int?
) : AlertViolationsRequest<SpeedAlertViolation>(mbbConnector, operationList, limit) {
    override val endpoint: MBBEndpoint get() = speedAlertEndpoint
    override val serviceId: ServiceId get() = ServiceId.speedAlert
    override val operationId: OperationId get() = OperationId.G_ALERTS
    override val endpointName: String get() = "speedAlerts"
    override val itemKey: String get() = "speedAlert"
    override val listKey: String get() = "speedAlerts"
    /**
     * Each item object the base class extracts is handed straight to SpeedAlertViolation's JSON
     * constructor.
     */
    override fun parseViolation(jsonObject: JSONObject): SpeedAlertViolation =
        SpeedAlertViolation(jsonObject)
}
