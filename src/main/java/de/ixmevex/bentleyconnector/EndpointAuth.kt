/*
 * Endpoint whose base URI and path are both given by the caller and used unchanged.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

/**
 * Class to handle the auth endpoint of the Bentley API.
 */
class EndpointAuth(
    baseUrl: Uri,
    endpoint: String
) : Endpoint() {
    override val baseUri: Uri = baseUrl
    override val endpointPath: String = endpoint
}
