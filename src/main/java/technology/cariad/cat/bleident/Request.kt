/*
 * Shared base for the BLEIdent HTTP requests: it wires the connector's authorization provider,
 * client ID and app identity headers into the request-building pipeline, and maps HTTP failures
 * and JSON error bodies onto BLEIdent.Error. A subclass only implements createHttpRequest, plus
 * the response parsing and status expectations it needs. When a request is built,
 * buildRequestWithHeaders adds the app headers and the connector's client ID, then hands off to
 * the subclass. Error contexts built here always carry the client identifier.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.RequestBuilder
import technology.cariad.cat.httpclient.RequestErrorParser
import technology.cariad.cat.httpclient.Request as HttpClientRequest
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

abstract class Request<ResultType>(
    val connector: BLEIdent.Connector
) : HttpClientRequest<ResultType, JsonServerError, BLEIdent.Error>,
    RequestBuilder,
    RequestErrorParser<JsonServerError, BLEIdent.Error>,
    Authorized {

    /**
     * Each of these explicit overrides delegates to the default of the interface named in super<>,
     * which fixes which inherited implementation is used.
     */
    override fun request(): HttpRequest = super<RequestBuilder>.request()

    final override val errorClass = BLEIdent.Error::class.java

    final override fun toConnectorError(httpError: HttpError): BLEIdent.Error = BLEIdent.Error.Http(httpError)

    final override fun parsePayload(httpResponse: HttpResponse): JsonServerError = JsonServerError(httpResponse)

    override fun mapErrorPayload(errorPayloadType: JsonServerError): BLEIdent.Error? = super<RequestErrorParser>.mapErrorPayload(errorPayloadType)

    abstract fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest

    override val expectedStatuses: Array<HttpStatus> get() = super<RequestBuilder>.expectedStatuses

    override fun isExpectedStatus(status: HttpStatus): Boolean = super<RequestBuilder>.isExpectedStatus(status)

    override fun buildRequest(authorization: Authorization): HttpRequest = super<RequestBuilder>.buildRequest(authorization)

    final override val authorizationProvider: AuthorizationProvider
        get() = connector.authProvider

    /**
     * The app name and version headers are added after the incoming map, so they replace any entry
     * with the same key. The connector's client ID is passed separately so subclasses can place it
     * in the endpoint path.
     */
    final override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest {
        return createHttpRequest(
            headers = headers.mapKeys { Header.fromString(it.key) } + listOf(
                Header.xAppNameHeader() to connector.authenticationManager.appInformation.appName,
                Header.xAppVersionHeader() to connector.authenticationManager.appInformation.appVersion
            ),
            connector.clientId
        )
    }

    /**
     * Starts from RequestErrorParser's context and adds the connector's client ID, so every error
     * reported for these requests names the client.
     */
    override val errorContext: ContextualizedErrorContext
        get() = super<RequestErrorParser>.errorContext.apply {
            put(ContextualizedErrorContextKey.clientIdentifierKey(), connector.clientId)
        }
}
