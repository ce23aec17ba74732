/*
 * Base for MBB requests that need authorization. The Authorized machinery supplies the headers,
 * this class passes them to the subclass's buildRequest, and the auth provider is derived from the
 * connector's authentication manager. Subclasses implement only buildRequest; the header route
 * itself is fixed.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.mbbauth.MBBAuthProvider

/**
 * Base class for all authorized [MBBRequest][MBBRequest]s.
 * @param mbbConnector the [MBBConnector][MBBConnector] used internally to work with the backend
 */
abstract class MBBAuthorizedRequest<ResultType>(
    mbbConnector: MBBConnector
) : MBBRequest<ResultType>(
    mbbConnector = mbbConnector
), Authorized {

    /**
     * Creates [HttpRequest][HttpRequest] with [Authorization][Header.authorization] headers as specified by
     * [Authorized][Authorized] interface
     * @param headers Headers for this request. Includes [Authorization][Header.authorization] headers.
     * @return The [HttpRequest][HttpRequest] to be performed.
     */
    final override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest {
        // Final, so subclasses cannot bypass this single route; the headers map is passed through
        // unchanged.
        return buildRequest(headers)
    }

    /**
     * Creates [HttpRequest][HttpRequest] with [Authorization][Header.authorization] headers.
     * @param authorizationHeaders Headers containing the [Authorization][Header.authorization]
     * header.
     * @return The [HttpRequest][HttpRequest] to be performed.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    abstract fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest

    /**
     * Creates [MBBAuthProvider][MBBAuthProvider] based on the connector's authentication manager.
     * @return configured [MBBAuthProvider]
     */
    override val authorizationProvider: MBBAuthProvider
        // Builds a fresh provider on each read from the connector's authenticationManager, so it
        // reflects whatever manager the connector holds at that moment.
        get() = MBBAuthProvider(connector.authenticationManager)
}
