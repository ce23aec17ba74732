/*
 * Sealed base: every endpoint supplies a base URI and a path string.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri

/**
 * Base class for Endpoints in the Bentley API
 */
sealed class Endpoint {
    abstract val baseUri: Uri
    abstract val endpointPath: String
}
