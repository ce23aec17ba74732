/*
 * Fetches alert definitions filtered by an action state, with a GET to the connector's falBaseUrl.
 * Subclasses give the endpoint path segment and say how the whole response body becomes a
 * Definition. This class builds the URL-encoded request and maps empty answers to null.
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

abstract class DefinitionsRequest<Definition>(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val status: AlertAction.State,
) : RequestWithServiceIdAndOperationId<Definition?>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    abstract val endpointName: String
    abstract fun parseDefinition(jsonObject: JSONObject): Definition

    override val baseUri: Uri
        get() = connector.falBaseUrl

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ) = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.get,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath(endpointName)
    )
        .setAuthorizationHeaders(authorizationHeaders)
        .setParameters(queryParameters)
        .setParameterEncoding(ParameterEncoding.URL)
        .build()

    /**
     * 204 and 404 are listed so these answers reach parseResponse instead of failing the request.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.noContent,
            HttpStatus.notFound,
            HttpStatus.ok,
        )

    /**
     * Unlike the violations request, the whole body goes to parseDefinition, with no list key in
     * between.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): Definition? =
        if (httpResponse.status == HttpStatus.noContent ||
            httpResponse.status == HttpStatus.notFound
        ) null
        else parseDefinition(httpResponse.jsonObject)

    /**
     * status is not nullable, so the status filter is always sent, as its string value.
     */
    val queryParameters: Map<String, String>
        get() = mapOf("status" to status.value)
}
