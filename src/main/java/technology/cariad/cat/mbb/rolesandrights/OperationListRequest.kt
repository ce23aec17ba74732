/*
 * Fetches the operation list for one vehicle and reuses a list loaded earlier through a
 * conditional GET. buildRequest sends the earlier list's ETag as If-None-Match. parseResponse
 * returns that same list on 304, or builds a new OperationList from the 200 body and its ETag
 * header. A 200 without an ETag throws MissingETagException. toConnectorError unwraps that
 * exception from the deserialization error that carries it and returns its own MBBError.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.RedirectConfiguration
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbbauth.MBBAuthProvider

internal class OperationListRequest(
    mbbConnector: MBBConnector,
    private val vin: String,
    private val operationList: OperationList?
) : MBBAuthorizedRequest<OperationList?>(mbbConnector) {

    override val requestIdentifier: String
        get() = "MBBConnector.operationlist.v3.get"

    /**
     * 304 is accepted next to 200 because buildRequest may send If-None-Match, and parseResponse
     * answers a 304 by returning the list it was given.
     */
    override val expectedStatuses get() = arrayOf(HttpStatus.ok, HttpStatus.notModified)

    /**
     * Only a ResponseDeserialization error whose underlying throwable is a MissingETagException is
     * remapped. Its stored httpError is returned, so callers see that error instead of a generic
     * parsing failure. Every other error goes to the inherited mapping.
     */
    override fun toConnectorError(httpError: HttpError): MBBError = when (httpError) {
        is HttpError.ResponseDeserialization -> when (val wrappedError = httpError.context.underlyingThrowable) {
            is MissingETagException -> wrappedError.error
            else -> super.toConnectorError(httpError)
        }
        else -> super.toConnectorError(httpError)
    }

    override val authorizationProvider: MBBAuthProvider
        get() = MBBAuthProvider(connector.authenticationManager, vin = vin)

    /**
     * A null list, a null ETag or a blank one such as " " produces an empty header map, so the
     * request is unconditional and the server must answer 200 with a full body.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        // Reuse the ETag of the cached list, if any, for a conditional request
        val eTagHeader = operationList?.eTag?.takeIf { it.isNotBlank() }
            ?.let { mapOf(Pair(Header.IF_NONE_MATCH, it)) }
            ?: emptyMap()

        // The accepted content types include plain JSON. The explicit Accept header lists only the
        // two vendor types. Redirects are followed, and the authorization header is kept across
        // them.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = connector.malBaseUrl,
            endpoint = MBBEndpoint(operationListVehicle.path.replace("{vin}", vin))
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(
                setOf(
                    ContentType("application/vnd.vwg.mbb.operationList_v3_0_5+json"),
                    ContentType("application/vnd.vwg.mbb.genericError_v1_0_2+json"),
                    ContentType.APPLICATION_JSON
                )
            )
            .setHeaders(eTagHeader.toMutableMap())
            .addHeader(
                Header.ACCEPT,
                "application/vnd.vwg.mbb.operationList_v3_0_5+json,application/vnd.vwg.mbb.genericError_v1_0_2+json"
            )
            .setKeepAuthorizationHeaderOnRedirect(true)
            .setFollowRedirects(RedirectConfiguration.FOLLOW_REDIRECTION)
            .build()
    }

    override fun parseResponse(httpResponse: HttpResponse): OperationList? {
        // The cached list is still valid
        if (HttpStatus.notModified == httpResponse.status)
            // When the request was built without a list, no If-None-Match is sent. A 304 reaching
            // this branch would then return null.
            return operationList

        // A missing or empty ETag header ends in the throw below. A 200 therefore always yields a
        // list with a non-empty ETag, which the next request can send back.
        return httpResponse.headers[Header.E_TAG]?.takeUnless { it.isNullOrEmpty() }?.let {
            OperationList(
                jsonObject = httpResponse.jsonObject,
                eTag = it
            )
        } ?: throw MissingETagException(
            httpResponse = httpResponse,
            context = errorContext
        )
    }
}
