/*
 * Fetches a list of alert violations with a GET to the connector's falBaseUrl. Subclasses give the
 * endpoint path segment, the JSON keys of the list and its items, and how one item is parsed. This
 * class builds the URL-encoded request and turns the response into a list.
 */
package technology.cariad.cat.mbb.alerts

import android.net.Uri

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull

abstract class AlertViolationsRequest<Violation : AlertViolation>(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val limit: Int?,
) : RequestWithServiceIdAndOperationId<List<Violation>?>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    abstract val endpointName: String
    abstract fun parseViolation(jsonObject: JSONObject): AlertViolation
    abstract val listKey: String
    abstract val itemKey: String

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ) = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.get,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath(endpointName),
    )
        .setAuthorizationHeaders(authorizationHeaders)
        .setParameters(queryParameters)
        .setParameterEncoding(ParameterEncoding.URL)
        .build()

    override val baseUri: Uri
        get() = connector.falBaseUrl

    /**
     * 404 and 204 count as expected statuses, so they reach parseResponse as an empty answer
     * rather than as a failed request.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.noContent,
            HttpStatus.notFound,
            HttpStatus.ok,
        )

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): List<Violation>? {
        // Either of those statuses gives null, not an empty list. For 200 the items under listKey
        // and itemKey are parsed one by one with parseViolation.
        val violations = if (httpResponse.status == HttpStatus.notFound ||
            httpResponse.status == HttpStatus.noContent
        ) null
        else httpResponse.jsonObject.decodeListInstantiatedOrNull(listKey, itemKey) { parseViolation(it) }
        // parseViolation is declared to return AlertViolation, so the list is cast to the
        // subclass's Violation type without a check.
        @Suppress("UNCHECKED_CAST")
        return violations?.toList() as List<Violation>?
    }

    /**
     * When limit is null no query parameters are set; when limit is 5 the request carries limit=5.
     */
    val queryParameters: Map<String, String>?
        get() = limit?.let { mapOf("limit" to it.toString()) }
}
