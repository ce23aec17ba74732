/*
 * Fetches a vehicle's core data for e-tron route planning and turns the reply into a VehicleData.
 * The overridden properties fix the connector's malBaseUrl, the shared route-planning endpoint,
 * and the emobRoutePlanner service with the gCoredata operation. buildRequest makes an authorized
 * GET on the given endpoint extended by coreData, and parseResponse reads only the reply's
 * vehicleCoreData object.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class GetVehicleDataRequest(
        mbbConnector: MBBConnector,
        operationList: OperationList
) : EtronRoutePlanningRequest<VehicleData>(mbbConnector, operationList) {
    override val baseUri: Uri
        get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint
        get() = etronRoutePlanningEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.emobRoutePlanner

    override fun buildRequest(
            baseUri: Uri,
            mbbEndpoint: MBBEndpoint,
            authorizationHeaders: Map<String, String>
    ): HttpRequest =
            MBBHttpRequestBuilder(
                    mbbConnector = connector,
                    method = Method.get,
                    baseUri = baseUri,
                    endpoint = mbbEndpoint.appendPath("coreData")
            ).setAuthorizationHeaders(authorizationHeaders).build()

    override val operationId
        get() = OperationId.G_COREDATA

    /**
     * The vehicleCoreData object goes through VehicleData's JSON constructor, which expects the
     * server field names, not through fromJson, which reads the serialized shape.
     */
    override fun parseResponse(httpResponse: HttpResponse) =
            httpResponse.jsonObject.getObjectInstance("vehicleCoreData") {
                VehicleData(it)
            }
}
