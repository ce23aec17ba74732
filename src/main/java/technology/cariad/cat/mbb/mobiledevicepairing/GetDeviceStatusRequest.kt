/*
 * Asks whether this device is paired with the vehicle. It POSTs an empty JSON object to the query
 * path under the shared pairing endpoint and reads the isPaired flag from the reply.
 * MobileDevicePairingService.fetchReport sends it, and its parsed PairingStatus becomes the
 * service's report. Like ActionStatusRequest, it asks for the device id header and accepts plain
 * JSON or problem JSON.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getBooleanOrNull

internal class GetDeviceStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) : RequestWithServiceIdAndOperationId<PairingStatus?>(mbbConnector, operationList) {
    override val baseUri: Uri get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint get() = technology.cariad.cat.mbb.mobiledevicepairing.endpoint

    override val serviceId: ServiceId get() = ServiceId.mdp

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("query"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludeDeviceId(true)
            .setParameterEncoding(ParameterEncoding.URL)
            .setJsonObjectBody(JSONObject())
            .setAcceptedContentTypes(setOf(ContentType.applicationJson, ContentType("application/problem+json")))
            .build()

    /**
     * This is the same operation the service checks in canLoadReport, so the report is only loaded
     * when this request is permitted.
     */
    override val operationId: OperationId get() = OperationId.MDP_QUERY

    /**
     * When getBooleanOrNull yields null for isPaired, no PairingStatus is built and null is
     * returned as the parsed result.
     */
    override fun parseResponse(httpResponse: HttpResponse): PairingStatus? =
        httpResponse.jsonObject
            .getBooleanOrNull("isPaired")
            ?.let { PairingStatus(it) }
}
