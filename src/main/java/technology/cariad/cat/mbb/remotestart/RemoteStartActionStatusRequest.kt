/*
 * Polls the status of one pending remote start action with a GET to the status path under the
 * action's id, relative to the connector's MAL base URL, and turns the JSON reply into an updated
 * copy of that action. The base request class drives the flow: it supplies the base URI, endpoint
 * and authorization headers to buildRequest, then hands the HTTP response to parseResponse.
 */
package technology.cariad.cat.mbb.remotestart

import android.net.Uri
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
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.optStringOrNull

internal class RemoteStartActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val pendingAction: RemoteStartAction
) : RequestWithServiceIdAndOperationId<RemoteStartAction?>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remotestart.endpoint

    override val operationId: OperationId
        get() = OperationId.ACTION_REQUEST_STATUS

    override val serviceId: ServiceId
        get() = ServiceId.rstart

    /**
     * The action id goes into the appended path, so an action with id 42 is queried at the
     * endpoint plus "request/42/status". The device id is included, and both plain JSON and
     * problem+json are listed as accepted content types.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("request/${pendingAction.id}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludeDeviceId(true)
            .setParameterEncoding(ParameterEncoding.URL)
            .setAcceptedContentTypes(
                setOf(
                    ContentType.applicationJson,
                    ContentType("application/problem+json")
                )
            )
            .build()

    /**
     * Returns null when the body is missing or empty, or when it parses to an object with no keys.
     * Otherwise it keeps every field of pendingAction and replaces only the status and the error
     * code.
     */
    override fun parseResponse(httpResponse: HttpResponse): RemoteStartAction? =
        httpResponse.data
            ?.takeIf { it.isNotEmpty() }
            ?.run { httpResponse.jsonObject }
            ?.takeIf { it.length() != 0 }
            ?.run {

                val pendingStatus =
                    decodeStringEnum<RemoteStartAction.State>("status")

                // When the key is absent this is null, fromErrorCode is skipped, and the copy
                // carries a null error code.
                val errorCode = optStringOrNull("errorCode")

                pendingAction
                    .copy(
                        errorCode = errorCode
                            ?.remoteStartError(),
                        state = pendingStatus
                    )
            }
}
