/*
 * Fetches the theft alarm alert history with a GET to "history" under the theft alarm endpoint,
 * optionally paged by offset and limit. buildRequest takes its URL query parameters from
 * getQueryParameters. parseResponse turns each history entry into a TheftAlarmAlert. The request
 * uses SecurityPinV1 with operation GNhist, the same pair that GetLastHistoryEntryRequest uses.
 */
package technology.cariad.cat.mbb.theftalarm

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull

class GetHistoryRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val offset: Int?,
    val limit: Int?
): RequestWithServiceIdAndOperationId<List<TheftAlarmAlert>>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("history"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setParameters(getQueryParameters())
            .setParameterEncoding(ParameterEncoding.URL)
            .build()
    }

    override val endpoint get() = technology.cariad.cat.mbb.theftalarm.endpoint
    override val serviceId get() = ServiceId.dwap
    override val operationId get() = OperationId.G_NHIST

    /**
     * A 204 means there is no history, so an empty list is returned without touching the body.
     */
    override fun parseResponse(httpResponse: HttpResponse): List<TheftAlarmAlert> {
        if (httpResponse.status == HttpStatus.noContent) {
            return emptyList()
        }
        // Entries are read from the "dwaPushHistoryEntry" list inside the "dwaPushHistory" object.
        // Each entry goes through the TheftAlarmAlert JSON constructor, which expects the server's
        // field names.
        val history = httpResponse.jsonObject.decodeListInstantiatedOrNull(
            "dwaPushHistory", "dwaPushHistoryEntry"
        ) { jsonObject ->
            jsonObject.toAlert()
        }
        // A null decode result also becomes an empty list, the same as a 204.
        return history?.toList().orEmpty()
    }

    /**
     * Only the values that are set become parameters. For example, offset 20 with limit null gives
     * {"offset": "20"}. When both are null the function returns null rather than an empty map.
     */
    fun getQueryParameters(): Map<String, String>? {
        // no query params, if neither offset nor limit are set:
        if (offset == null && limit == null) {
            return null
        }

        // otherwise add query params according to set fields:
        val parameters = mutableMapOf<String, String>()
        offset?.let {
            parameters["offset"] = it.toString()
        }
        limit?.let {
            parameters["limit"] = it.toString()
        }

        return parameters
    }

    /**
     * OK carries a history body. NoContent is mapped to an empty list in parseResponse.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    companion object {
        /**
         * Receiver-style wrapper around the JSON constructor, used as the per-entry decode lambda.
         */
        private fun JSONObject.toAlert(): TheftAlarmAlert {
            return TheftAlarmAlert(this)
        }
    }
}
