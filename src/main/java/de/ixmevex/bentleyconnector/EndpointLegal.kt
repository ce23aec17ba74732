/*
 * Endpoint built from a base URI and path given by the caller; the path may be omitted.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

/**
 * Class to handle a legal endpoint of the Bentley API.
 */
class EndpointLegal(
    baseUrl: Uri,
    endpoint: String = ""
) : Endpoint() {
    override val baseUri: Uri = baseUrl
    override val endpointPath: String = endpoint
}
