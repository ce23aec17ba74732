/*
 * Defines the authorized POST on api/spin/v1/flag/reset that resets the S-PIN flag. It succeeds
 * only when the server answers with a permanent redirect, and resetSPinFlag hands the empty result
 * straight to the caller without remapping.
 */
package de.ixmevex.bentleyconnector.spinflag

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

internal class ResetSPinFlagRequest(
    identityProvider: IdentityProvider,
    baseUrl: Uri,
) : AuthorizedBentleyRequest<EmptyResult>(identityProvider) {

    override val endpoint: EndpointAuth = EndpointAuth(baseUrl, "api/spin/v1/flag/reset")

    // Expected to be a non-200 response
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.permanentRedirect)

    override val contentTypes: Set<ContentType> = setOf(ContentType("text/html"))

    override val method: Method = Method.post

    /**
     * Nothing is parsed from the HTML body. Unlike the flag read, a 200 here is not reinterpreted
     * and stays a failure.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult

    override val requestIdentifier: String = "mybentley.qm.ResetSPinFlag"
}
