/*
 * Runs as OkHttp's network interceptor, so it sees each hop, including redirect follow-ups. It
 * turns the marker headers from OkHttpUtil.buildRequest back into behavior and removes them before
 * the request is sent: it restores a missing Authorization header and restores POST when a
 * redirect changed the method. For a redirect response it logs the hop and decides whether OkHttp
 * may follow it. A stopped redirect is returned as 200 with the real code in the follow status
 * header; OkHttp does not follow a 200, and the client's application interceptor later puts the
 * code back.
 */
package technology.cariad.cat.httpclient.okhttp

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.logger.L

internal class SpecialNetworkInterceptor : Interceptor {
    companion object {
        /**
         * Builds a multi-line verbose message; the Location header, or a placeholder when it is
         * missing or blank, is reported as the proposed URL.
         */
        private fun redirectLogMessage(
            requestName: String,
            request: Request,
            response: Response,
            followRedirect: Boolean
        ): String {
            val originalRequestMethod = request.method
            val originalRequestUrl = request.url
            val redirectResponse = response.code

            val hasReusingAuthentication =
                !(request.header(Header.authorization.rawValue)).isNullOrBlank()
            val proposedUrl =
                response
                    .header(Header.location.rawValue)
                    ?.let { url -> url.ifBlank { null } }
                    ?: "No proposed URL available"

            return "Server proposed a redirect for $requestName" + System.lineSeparator() +
                "Request Url: $originalRequestMethod $originalRequestUrl" + System.lineSeparator() +
                "Redirect Response: $redirectResponse" + System.lineSeparator() +
                "Following Redirect: $followRedirect" + System.lineSeparator() +
                "Reusing Authorization Headers: $hasReusingAuthentication" + System.lineSeparator() +
                "Proposed URL: $proposedUrl"
        }

        private fun downgradeLogMessage(uuid: String): String {
            return "Prevented HTTPS downgrade to HTTP for $uuid"
        }

        /**
         * These are the 3xx codes that mark a response as a redirect for logging and for the
         * follow decision below.
         */
        private fun createRedirectCodes(): List<Int> =
            listOf(
                HttpStatus.permanentRedirect.statusCode,
                HttpStatus.temporaryRedirect.statusCode,
                HttpStatus.multipleChoices.statusCode,
                HttpStatus.movedPermanently.statusCode,
                HttpStatus.found.statusCode,
                HttpStatus.seeOther.statusCode
            )
    }

    /**
     * Built once per interceptor instance, on the first response checked.
     */
    val redirectCodes: List<Int> by lazy { createRedirectCodes() }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This holds the Authorization value that buildRequest copied into the keep-Authorization
        // marker.
        val redirectUrl = request.header(keepAuthorizationOnRedirectHeader.rawValue)
        val keepPostMethod = request.header(keepPostOnRedirectHeader.rawValue) != null
        val followsRedirectHeader = request.header(followRedirectHeader.rawValue)
        val requestUuid = request.header(requestUuidHeader.rawValue)
        // A missing header counts as follow; only "NO_REDIRECTION" disables following.
        val followRedirects = followsRedirectHeader != "NO_REDIRECTION"
        val followsProtocolRedirects = followsRedirectHeader == "FOLLOW_PROTOCOL_REDIRECTION"
        val requestBuilder = request.newBuilder()

        when {
            redirectUrl.isNullOrBlank() -> {}
            else -> {
                requestBuilder.removeHeader(keepAuthorizationOnRedirectHeader.rawValue)
                val hasAuthorizationHeader =
                    !(request.header(Header.authorization.rawValue)).isNullOrBlank()
                // An existing non-blank Authorization header is never overwritten; the saved value
                // is only filled in when the hop has none, as after a redirect that dropped it.
                if (!hasAuthorizationHeader) {
                    requestBuilder.addHeader(Header.authorization.rawValue, redirectUrl)
                }
            }
        }

        if (keepPostMethod) {
            requestBuilder.removeHeader(keepPostOnRedirectHeader.rawValue)
        }
        followsRedirectHeader?.let { requestBuilder.removeHeader(followRedirectHeader.rawValue) }
        requestUuid?.let { requestBuilder.removeHeader(requestUuidHeader.rawValue) }

        // The call's request still carries the keep-POST marker even when this hop's method
        // differs. For example, when a redirect turns a POST into a GET, this hop is switched back
        // to POST with the original body, Content-Length and Content-Type.
        val updatedRequest = chain.call().request()
        val shouldResetPostRedirect =
            updatedRequest.header(keepPostOnRedirectHeader.rawValue) != null &&
                request.method != Method.post.rawValue
        if (shouldResetPostRedirect) {
            requestBuilder.method(
                Method.post.rawValue,
                updatedRequest.body
            )

            updatedRequest.header(Header.contentLength.rawValue)?.let {
                requestBuilder.addHeader(Header.contentLength.rawValue, it)
            }
            updatedRequest.header(Header.contentType.rawValue)?.let {
                requestBuilder.addHeader(Header.contentType.rawValue, it)
            }
        }

        val proceedingRequest = requestBuilder.build()

        val interceptedResponse = chain.proceed(proceedingRequest)

        val redirectResponseCode = interceptedResponse.code
        // Responses with any other code are returned without logging or rewriting.
        val isRedirectResponse = redirectResponseCode in redirectCodes
        if (isRedirectResponse) {
            val requestDescription = requestUuid ?: "Unknown Request"
            L.logVerbose(moduleName) {
                redirectLogMessage(
                    requestDescription,
                    proceedingRequest,
                    interceptedResponse,
                    followRedirects
                )
            }

            val redirectLocation = interceptedResponse.header(Header.location.rawValue)
            // Intercept HTTPS to HTTP downgrades
            val isForcingHttpDowngrade =
                redirectLocation
                    ?.let { interceptedResponse.request.url.resolve(it) }
                    ?.let {
                        it.scheme.equals("http", ignoreCase = true) &&
                            interceptedResponse.request.url.scheme.equals(
                                "https",
                                ignoreCase = true
                            )
                    }
                    ?: false

            // Turn the redirect into a 200 response so it is not followed; the original
            // status code is kept in the follow status header.
            if ((!followRedirects || (isForcingHttpDowngrade && !followsProtocolRedirects))) {
                // Stops the redirect when following is off, or on an HTTPS-to-HTTP downgrade
                // unless the mode is FOLLOW_PROTOCOL_REDIRECTION. For example, an https hop
                // answered with 302 to an http URL in the default mode comes back as 200 with
                // "302" in the follow status header.
                if (isForcingHttpDowngrade) {
                    L.logWarn(moduleName) { downgradeLogMessage(requestDescription) }
                }
                return interceptedResponse
                    .newBuilder()
                    .header(followStatusHeader.rawValue, interceptedResponse.code.toString())
                    .code(200)
                    .build()
            }
        }

        // Any other redirect goes back unchanged, so OkHttp follows it with followRedirects and
        // followSslRedirects enabled.
        return interceptedResponse
    }
}
