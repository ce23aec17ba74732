/*
 * Builds the scope-consent endpoint from the given consent URL, with the path
 * idkUserId/idkClientId/scopes.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

internal class EndpointLoginScopeConsent(
    private val loginScopeConsentURL: Uri,
    idkUserId: String,
    idkClientId: String
) : Endpoint() {
    override val baseUri: Uri
        get() = loginScopeConsentURL

    override val endpointPath: String =
        "${idkUserId}/${idkClientId}/scopes"
}
