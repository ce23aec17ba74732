/*
 * Turns the base request into an authorized one by supplying an authorization provider built on
 * the identity provider. It builds the outgoing request from whatever headers are passed to
 * authorizedRequest.
 */
package de.ixmevex.bentleyconnector

import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.auth.IdentityProviderAuthHeaderProvider
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.HttpRequest

/**
 * Extension of [BentleyRequest] for authorized requests.
 * Automatically fetches an authorization header from an [IdentityProvider].
 *
 * @param identityProvider An [IdentityProvider] which can deliver authorization headers
 */
abstract class AuthorizedBentleyRequest<ResultType : Any>(val identityProvider: IdentityProvider) :
    BentleyRequest<ResultType>(), Authorized {
    /**
     * A new provider wrapping identityProvider is created on every read, so nothing is cached
     * between requests.
     */
    override val authorizationProvider: AuthorizationProvider
        get() = IdentityProviderAuthHeaderProvider(identityProvider)

    /**
     * Same builder chain as the base class's request(), plus the given headers; the builder only
     * adds them to the request inside build().
     */
    override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest {
        return BentleyHttpRequestBuilder(method, endpoint)
            .setAuthorizationHeaders(headers)
            .setParameters(queryParams)
            .setJsonBody(body)
            .setAcceptedContentTypes(contentTypes)
            .build()
    }

}
