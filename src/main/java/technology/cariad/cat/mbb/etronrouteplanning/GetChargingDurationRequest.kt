/*
 * Fetches the charging duration with an authorized GET under the MAL base URL and parses the
 * "chargingDuration" object from the JSON reply. It reports service emobRoutePlanner and operation
 * gChrgdata, which is the pair that the service's fetchChargingDuration runs.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

class GetChargingDurationRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : EtronRoutePlanningRequest<ChargingDuration>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    /**
     * The endpoint comes from etronRoutePlanningEndpoint, whereas the user preferences request
     * spells out its endpoint as a literal.
     */
    override val endpoint: MBBEndpoint
        get() = etronRoutePlanningEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.emobRoutePlanner

    /**
     * The request path is the given endpoint with "chargingDuration" appended. The method and URI
     * are set first, then the supplied authorization headers are attached before build.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("chargingDuration"))
        .setAuthorizationHeaders(authorizationHeaders)
        .build()

    /**
     * Builds the result with ChargingDuration's JSON constructor from the reply's
     * "chargingDuration" object. The declared exceptions are not caught here and pass to the
     * caller.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): ChargingDuration =
        httpResponse.jsonObject.getObjectInstance("chargingDuration") { ChargingDuration(it) }

    override val operationId: OperationId
        get() = OperationId.G_CHRGDATA
}
