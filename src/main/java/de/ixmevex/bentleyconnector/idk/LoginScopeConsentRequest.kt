/*
 * Sends a user's consent to a set of login scopes for one client and returns the scopes the reply
 * lists as consented. The endpoint carries only the URL, user id and client id. The scopes travel
 * separately as one query parameter. The authorized base class runs the call through the identity
 * provider, and parseResponse decodes the JSON object.
 */
package de.ixmevex.bentleyconnector.idk

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.Endpoint
import de.ixmevex.bentleyconnector.EndpointLoginScopeConsent
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.json
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException

class LoginScopeConsentRequest(
        identityProvider: IdentityProvider,
        loginScopeConsentURL: Uri,
        idkUserId: String,
        idkClientId: String,
        loginScopes: List<String>
) : AuthorizedBentleyRequest<LoginScopeConsent>(identityProvider) {
    override val endpoint: Endpoint = EndpointLoginScopeConsent(
            loginScopeConsentURL,
            idkUserId,
            idkClientId,
    )

    override val contentTypes: Set<ContentType> = setOf(ContentType("application/json"))

    // Scopes are sent space-separated in a single parameter
    private val formParameters = mapOf("scopes" to loginScopes.joinToString(separator = " "))

    override val requestIdentifier: String
        get() = "mybentley.qm.loginscopeconsent"


    /**
     * Despite its name, formParameters is exposed as query parameters. For example, scopes ["a",
     * "b"] give scopes="a b", and an empty list gives an empty value.
     */
    override val queryParams: Map<String, String>?
        get() = formParameters

    @Throws(UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): LoginScopeConsent {
        return json.decodeFromJsonElement(LoginScopeConsent.serializer(), httpResponse.dataAsJsonObject(json))
    }
}
