/*
 * Endpoint whose base URI and path come unchanged from the constructor arguments.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

internal class EndpointVts(
    private val baseUrl: Uri,
    endpoint : String
) : Endpoint() {
    override val baseUri: Uri
        get() = baseUrl

    override val endpointPath: String = endpoint
}
