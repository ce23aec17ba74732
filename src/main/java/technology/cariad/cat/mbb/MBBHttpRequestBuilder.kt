/*
 * Builds the HttpRequest for one MBB call, adding the app, security-token, push-address and
 * device-id headers. Options are set through the chained setters first. build() then resolves the
 * endpoint path against the authorization headers, adds the headers and delegates to
 * HttpRequest.Builder. The parent receives an empty endpoint because the real path is known only
 * once authorization headers are set.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.Method

/**
 * Helper class used to construct a simple [HttpRequest][HttpRequest] for MBB requests.
 *
 * @param mbbConnector Provides the app information used in the [X-App-Name][Header.xAppName()],
 * [X-App-Version][Header.xAppVersion()] and [X-Address][Header.xAddress()] headers as well as the
 * device id used in the [X-Device-ID][Header.xDeviceId] header (if applicable)
 * @param method HTTP method used for this request.
 * @param baseUri Base URI for building request URL.
 * @param endpoint Endpoint path information. Extracted from [MBBEndpoint][MBBEndpoint] object.
 *
 * @see [MBBRequest]
 */
internal class MBBHttpRequestBuilder(
    private val mbbConnector: MBBConnector,
    method: Method,
    baseUri: Uri,
    endpoint: MBBEndpoint
) : HttpRequest.Builder(
    method = method,
    baseUrl = baseUri,
    endpoint = ""
) {
    /**
     * Kept here because the parent only received an empty string; build() converts it with
     * buildPath on every call.
     */
    private val endpoint = endpoint
    private var authorizationHeaders: Map<Header, String>? = null
    private var securityToken: String? = null
    private var includePushToken: Boolean = false
    private var includeDeviceId: Boolean = false

    override fun build(): HttpRequest {
        // Runs first, so a missing Authorization or X-Client-ID header, or an unreadable token
        // field, throws before any header is added. A null authorizationHeaders leaves the
        // template unchanged.
        setEndpoint(endpoint.buildPath(authorizationHeaders))
        putHeader(Header.xAppName(), mbbConnector.authenticationManager.appInformation.appName)
        putHeader(Header.xAppVersion(), mbbConnector.authenticationManager.appInformation.appVersion)

        // A blank or null token adds no header.
        this.securityToken?.takeIf { it.isNotBlank() }?.let {
            putHeader(Header.xSecurityToken(), it)
        }

        if (this.includePushToken) {
            // With no push token available, the X-Address header is silently omitted. Otherwise
            // its value is the platform value, app id and token joined by colons, for example
            // 'P:A:T'.
            mbbConnector.pushNotificationManager.pushToken?.let { token ->
                val platform = mbbConnector.authenticationManager.appInformation.platform

                putHeader(Header.xAddress(), "${platform.value}:${mbbConnector.authenticationManager.appInformation.reverseDNS}:$token")
            }
        }

        if (this.includeDeviceId) {
            val deviceId = mbbConnector.deviceId

            // Unlike a missing push token, a missing device id is an error once includeDeviceId is
            // set.
            deviceId?.let { value ->
                putHeader(Header.xDeviceId(), value)
            } ?: throw IllegalArgumentException("Please configure a deviceId for MBBConnector to use this feature!")
        }

        // Authorization headers are added last, after all the computed headers.
        authorizationHeaders?.let { headers ->
            this.putHeaders(headers)
        }

        return super.build()
    }

    fun setAuthorizationHeaders(
        authorizationHeaders: Map<String, String>?
    ): MBBHttpRequestBuilder {
        this.authorizationHeaders = authorizationHeaders?.mapKeys { Header(it.key) }
        return this
    }

    fun setIncludeDeviceId(
        includeDeviceId: Boolean
    ): MBBHttpRequestBuilder {
        this.includeDeviceId = includeDeviceId
        return this
    }

    fun setIncludePushToken(
        includePushToken: Boolean
    ): MBBHttpRequestBuilder {
        this.includePushToken = includePushToken
        return this
    }

    fun setSecurityToken(
        securityToken: String?
    ): MBBHttpRequestBuilder {
        this.securityToken = securityToken
        return this
    }

}
