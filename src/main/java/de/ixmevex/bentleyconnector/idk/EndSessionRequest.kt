/*
 * Defines an authorized request that ends the user's session at the IDK base URL, sending no data
 * and ignoring the response body.
 */
package de.ixmevex.bentleyconnector.idk

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.Endpoint
import de.ixmevex.bentleyconnector.EndpointEndSession
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.defaults.EmptyResult

public class EndSessionRequest(
    identityProvider: IdentityProvider,
    idkBaseURL: Uri,
) : AuthorizedBentleyRequest<EmptyResult>(identityProvider) {

    override val endpoint: Endpoint = EndpointEndSession(idkBaseURL)

    /**
     * Declares text/html as the only accepted response content type.
     */
    override val contentTypes: Set<ContentType> = setOf(
        ContentType("text/html")
    )

    override val requestIdentifier: String
        get() = "mybentley.qm.endsession"


    /**
     * The body is never read, so any response that reaches parsing yields EmptyResult and a
     * success carries no data.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }

}
