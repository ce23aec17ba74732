/*
 * Defines the authorized GET on api/spin/v1/flag that reads the S-PIN flag. Only a permanent
 * redirect counts as success. A 200 therefore arrives as an error, which getSPinFlag turns into
 * the custom-S-PIN state.
 */
package de.ixmevex.bentleyconnector.spinflag

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

internal class GetSPinFlagRequest(
    identityProvider: IdentityProvider,
    baseUrl: Uri,
) : AuthorizedBentleyRequest<EmptyResult>(identityProvider) {

    // Expected to be a non-200 response
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.permanentRedirect)

    /**
     * The path is resolved against the spinFlagController base URL that sendGetSPinFlag passes in.
     */
    override val endpoint: EndpointAuth = EndpointAuth(baseUrl, "api/spin/v1/flag")

    override val method: Method = Method.get

    override val contentTypes: Set<ContentType> = setOf(ContentType("text/html"))

    override val errorClass: Class<*> = BentleyError::class.java

    /**
     * The HTML body is never read, because the status alone carries the answer; a success means
     * the default S-PIN is set.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult

    override val requestIdentifier: String = "mybentley.qm.GetSPinFlag"
}
