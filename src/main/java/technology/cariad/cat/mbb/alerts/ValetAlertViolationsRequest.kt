/*
 * Fetches valet alert violations by filling in the hooks of AlertViolationsRequest. These hooks
 * give the endpoint, service and operation to use, the names under which the list and its items
 * appear, and how each item becomes a ValetAlertViolation. The optional limit goes unchanged to
 * the base class.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class ValetAlertViolationsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    limit: Int?
) : AlertViolationsRequest<ValetAlertViolation>(mbbConnector, operationList, limit) {

    override val endpoint: MBBEndpoint
        get() = valetAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.valetAlert

    override val endpointName: String  get() = "valetAlerts"

    override val itemKey: String  get() = "valetAlert"

    override val listKey: String  get() = "valetAlerts"

    override fun parseViolation(jsonObject: JSONObject): ValetAlertViolation =
        ValetAlertViolation(jsonObject)

    override val operationId: OperationId
        get() = OperationId.G_ALERTS
}
