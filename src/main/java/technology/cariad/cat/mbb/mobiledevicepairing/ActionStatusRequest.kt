/*
 * Polls the state of one pending pairing action with a GET to request/{id}/status under the shared
 * pairing endpoint. It returns a copy of the action it was built with, carrying the reported
 * status and error. The overrides supply the base URI, endpoint, service id and operation id that
 * RequestWithServiceIdAndOperationId works with. buildRequest makes the HTTP call, and
 * parseResponse turns the JSON reply into the updated action. A missing or empty body gives null,
 * which reloadPendingActionStatus reports as Vanished.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import android.net.Uri
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.remotestart.remoteStartError
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getStringOrNull

/**
 * The action is only read: its id goes into the path, and parseResponse returns a copy of it, so
 * the caller's instance keeps its old state.
 */
internal class ActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val action: PairingAction,
) : RequestWithServiceIdAndOperationId<PairingAction?>(mbbConnector, operationList) {
    override val baseUri: Uri get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint get() = technology.cariad.cat.mbb.mobiledevicepairing.endpoint

    override val serviceId: ServiceId get() = ServiceId.mdp

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest =
        MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("request/${action.id}/status"),
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludeDeviceId(true)
            .setParameterEncoding(ParameterEncoding.URL)
            .setAcceptedContentTypes(setOf(ContentType.applicationJson, ContentType("application/problem+json")))
            .build()

    override val operationId: OperationId get() = OperationId.MDP_REQUEST_STATUS

    override fun parseResponse(httpResponse: HttpResponse): PairingAction? {
        val map =
            httpResponse.data?.let {
                httpResponse.jsonObject
            }
        // A reply without data, or a JSON object with no keys at all, yields null rather than an
        // action with no state.
        if (map == null || map.length() == 0) {
            return null
        }

        // Only state and error change; id, type and any other fields come from the original
        // action. Without an errorCode, error is set to null, which clears any earlier error.
        return action.copy(
            state = map.decodeStringEnum<PairingAction.State>("status"),
            error = map.getStringOrNull("errorCode")?.remoteStartError(),
        )
    }

    /**
     * A status reply comes with HTTP 200.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.ok,
        )
}
