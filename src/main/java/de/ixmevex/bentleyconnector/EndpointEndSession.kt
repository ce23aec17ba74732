/*
 * Endpoint with a base URI given by the caller and a fixed logout path written without a leading
 * slash.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

/**
 * Class to handle the end session endpoint of the Bentley API.
 * Will redirect to [idkBaseUrl]/oidc/v1/logout
 */
class EndpointEndSession(idkBaseUrl: Uri) : Endpoint() {
    override val baseUri: Uri = idkBaseUrl
    override val endpointPath: String = "oidc/v1/logout"
}
