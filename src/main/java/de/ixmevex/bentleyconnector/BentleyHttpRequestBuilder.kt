/*
 * Request builder that defaults the accepted content types to JSON and holds the authorization
 * headers until build(), where they are added to the request.
 */
package de.ixmevex.bentleyconnector

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.Method

/**
 * Extension of [HttpRequest.Builder] to set the accepted content types to [ContentType.applicationJson] and add authorization headers for a request.
 */
class BentleyHttpRequestBuilder(
    method: Method,
    endpoint: Endpoint
) : HttpRequest.Builder(method, endpoint.baseUri, endpoint.endpointPath) {

    /**
     * Null means build() adds no authorization headers.
     */
    private var authorizationHeaders: Map<String, String>? = null

    /**
     * Runs in the constructor, before any setter the caller chains, such as the request classes'
     * own setAcceptedContentTypes.
     */
    init {
        setAcceptedContentTypes(setOf(ContentType.applicationJson))
    }

    override fun build(): HttpRequest {
        // The headers are applied last, after every chained setter, and only when a map was set.
        authorizationHeaders?.also {
            putHeaders(it.mapKeys { (name, _) -> Header.fromString(name) })
        }
        return super.build()
    }

    /**
     * Set the authorization headers for the request.
     *
     * @param authorizationHeaders Headers for the HTTP authorization header, like a bearer token.
     */
    fun setAuthorizationHeaders(authorizationHeaders: Map<String, String>?): BentleyHttpRequestBuilder {
        this.authorizationHeaders = authorizationHeaders
        return this
    }

}
