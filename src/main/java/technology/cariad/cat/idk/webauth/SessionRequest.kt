/*
 * Asks the authorization server where an existing browser session leads. The request is a GET to
 * authURL that carries the WebView cookies for that URL and has redirects turned off, so the
 * Location header of the reply is read instead of followed. The result pairs the parsed Location
 * with the raw Set-Cookie header, if there is one, and error bodies are read as JsonServerError.
 */
package technology.cariad.cat.idk.webauth

import android.net.Uri
import android.webkit.CookieManager
import org.json.JSONException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.InvalidResponseException
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.RedirectConfiguration
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.IdentityKitRequest

internal class SessionRequest(
    connector: IdentityKit.Connector,
    private val authURL: Uri
) : IdentityKitRequest<Pair<Uri, String?>, JsonServerError>(connector) {

    override val requestIdentifier: String get() = "IdentityKitConnector.Session"

    override val expectedStatuses get() = arrayOf(HttpStatus.gone)

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse) = JsonServerError(httpResponse)

    @Throws(InvalidResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): Pair<Uri, String?> {
        // A reply without Location is unusable, so it fails with InvalidResponseException rather
        // than returning a partial pair.
        val locationString = httpResponse.headers[Header.LOCATION] ?: throw InvalidResponseException(
            "Location header missing."
        )

        // Set-Cookie is optional; the second element is null when that header is absent.
        return Pair(Uri.parse(locationString), httpResponse.headers[Header("Set-Cookie")])
    }

    override fun request(): HttpRequest {
        // getCookie returns null when no cookies exist for the URL, and then no Cookie header is
        // sent at all.
        val cookies = CookieManager.getInstance().getCookie(authURL.toString())?.let { cookies ->
            mapOf(Header("Cookie") to cookies)
        } ?: emptyMap()

        return HttpRequest(
            method = Method.get,
            baseUrl = authURL,
            headers = cookies,
            acceptedContentTypes = setOf(ContentType.textHtml),
            followRedirects = RedirectConfiguration.NO_REDIRECTION
        )
    }
}
