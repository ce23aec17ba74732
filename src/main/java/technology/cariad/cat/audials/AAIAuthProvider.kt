/*
 * Signs every outgoing Ktor request with an AAI authorization header, without waiting for a server
 * challenge. For each request it picks a millisecond timestamp and a request id, and writes them
 * as the X-AID-Timestamp and X-AID-UID headers. It then builds a string from the URL, timestamp
 * and id, and signs it with signHmacSha1 using the configured secret. A timestamp and UUID passed
 * to the constructor make the output repeatable; otherwise the current time and a random UUID are
 * used.
 */
package technology.cariad.cat.audials

import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.HttpAuthHeader
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class AAIAuthProvider(
    private val configuration: Audials.Configuration,
    private val requestTimestamp: Instant? = null,
    private val requestUUID: UUID? = null
) : AuthProvider {
    /**
     * Returning true attaches the headers to the first request rather than after a challenge.
     */
    override fun sendWithoutRequest(request: HttpRequestBuilder) = true

    @Deprecated("Replaced by sendWithoutRequest(request)")
    override val sendWithoutRequest: Boolean = true

    override fun isApplicable(auth: HttpAuthHeader) = true

    override suspend fun addRequestHeaders(request: HttpRequestBuilder, authHeader: HttpAuthHeader?) {
        val truncatedTimestamp = requestTimestamp?.truncatedTo(ChronoUnit.MILLIS)
        // Truncation drops sub-millisecond digits, e.g. an Instant at 1.2345678 s gives 1234.
        val timestampMs = truncatedTimestamp?.toEpochMilli() ?: System.currentTimeMillis()
        val uuid = requestUUID ?: UUID.randomUUID()

        // The same timestamp and id written here also go into the signed string below, so header
        // and signature match.
        if (request.headers.contains("X-AID-Timestamp")) {
            request.headers.remove("X-AID-Timestamp")
        }
        request.headers.append("X-AID-Timestamp", "$timestampMs")

        if (request.headers.contains("X-AID-UID")) {
            request.headers.remove("X-AID-UID")
        }
        request.headers.append("X-AID-UID", "$uuid")

        // Signed string: path (with query parameters), timestamp and request id
        val url = request.url
        // For path segments v1 and items with no parameters, this yields /v1/items; parameters
        // add ? and their entries as key=values, comma-separated.
        var path = "/" + if (url.parameters.isEmpty()) {
            url.pathSegments.joinToString(separator = "/")
        } else {
            url.pathSegments.joinToString(separator = "/") + "?" +
                    url.parameters.entries().joinToString(",") { "${it.key}=${it.value.joinToString(",")}" }
        }
        // Timestamp and UUID are appended with no separator, e.g. /v1/items1234 followed by the
        // UUID text.
        path += timestampMs.toString() + uuid.toString()
        val token = signHmacSha1(configuration.audialsSecret, path)

        if (request.headers.contains(HttpHeaders.Authorization)) {
            request.headers.remove(HttpHeaders.Authorization)
        }
        // The header value is AAI, a space, the configured id, a colon and the Base64 signature.
        request.headers.append(HttpHeaders.Authorization, "AAI ${configuration.audialsID}:$token")
    }
}
