/*
 * Ktor Auth provider that writes whatever tokenProvider returns, unchanged, as the Authorization
 * header. Because sendWithoutRequest is true, it does this up front on every request.
 */
package technology.cariad.cat.ktor

import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.HttpAuthHeader

internal class IdkAuthProvider(
    val tokenProvider: (suspend () -> String)
) : AuthProvider {
    override val sendWithoutRequest: Boolean = true

    override suspend fun addRequestHeaders(request: HttpRequestBuilder, authHeader: HttpAuthHeader?) {
        request.headers.append(HttpHeaders.Authorization, tokenProvider())
    }

    /**
     * Accepts any challenge scheme, so this provider always matches.
     */
    override fun isApplicable(auth: HttpAuthHeader): Boolean {
        return true
    }
}
