/*
 * Builds and parses the GET request that fetches a vehicle's honk-and-flash request history,
 * capped at `limit` entries. The base class takes the service id, operation id, base URI and
 * endpoint from the overrides here. `buildRequest` appends `requestHistoryEntries` to the endpoint
 * and sends `limit` as a URL-encoded query parameter. `parseResponse` turns the reply into a list
 * of `RemoteHonkAndFlashAction`. Both 200 and 404 are accepted statuses, and a 404 becomes an
 * empty list rather than an error.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeListInstantiated

/**
 * `limit` is sent unchanged as a string with no range check here, so for example 10 becomes
 * `limit=10` in the query.
 */
internal class RemoteHonkAndFlashHistoryRequest(
        mbbConnector : MBBConnector,
        operationList : OperationList,
        val limit : Int,
) : RequestWithServiceIdAndOperationId<List<RemoteHonkAndFlashAction>>(
        mbbConnector,
        operationList,
) {

    override val serviceId: ServiceId
        get() = ServiceId.rhonk

    override val operationId: OperationId
        get() = OperationId.G_RHIST

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remotehonkandflash.endpoint

    /**
     * Listing 404 here lets that reply reach `parseResponse` as a normal outcome, where it is read
     * as an empty history.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok,
                HttpStatus.notFound,
        )

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
            baseUri: Uri,
            mbbEndpoint: MBBEndpoint,
            authorizationHeaders: Map<String, String>,
    ): HttpRequest =
            MBBHttpRequestBuilder(
                    connector,
                    Method.get,
                    baseUri,
                    mbbEndpoint.appendPath("requestHistoryEntries"),
            )
                    .setAuthorizationHeaders(authorizationHeaders)
                    .setParameters(mapOf("limit" to limit.toString()))
                    .setParameterEncoding(ParameterEncoding.URL)
                    .build()

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(
            httpResponse: HttpResponse,
    ): List<RemoteHonkAndFlashAction> =
            if (HttpStatus.notFound == httpResponse.status) {
                // HTTP 404 just means that no honk and flash
                // request history is available.
                emptyList()
            } else {
                // Reads the entries from the JSON body under the two given keys, builds one
                // `RemoteHonkAndFlashAction` from each entry, and copies the result into a `List`.
                httpResponse.jsonObject.decodeListInstantiated(
                        "honkAndFlashRequesthistoryEntries",
                        "honkAndFlashRequesthistoryEntry",
                ) { RemoteHonkAndFlashAction(it) }
                    .toList()
            }

}
