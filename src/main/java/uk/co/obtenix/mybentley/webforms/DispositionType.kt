/*
 * Defines how an Authenticator's token is attached to an outgoing Request. CookiesUrl copies the
 * WebView cookies stored for the authenticator's URI into the request headers as Cookie entries
 * bound to that URI's host.
 */
package uk.co.obtenix.mybentley.webforms

import android.webkit.CookieManager
import java.net.HttpCookie
import technology.cariad.cat.logger.L

sealed class DispositionType<T: Authenticator> {

    abstract fun encodeTokenIntoRequest(request: Request, authenticator: T): Request

    data object CookiesUrl: DispositionType<Authenticator.Uri>() {

        override fun encodeTokenIntoRequest(request: Request, authenticator: Authenticator.Uri): Request {
            val cookies = CookieManager.getInstance().getCookie(authenticator.uri.toString())
            val host = authenticator.uri.host
            // The cookie string is split on "; " and each piece is parsed on its own; pieces that
            // yield no cookie are dropped and toSet removes duplicates. With no host or no stored
            // cookies, the headers stay unchanged.
            val encoded = if (host != null && cookies != null) (cookies.split("; ").mapNotNull { cookie ->
                HttpCookie.parse(cookie).firstOrNull()?.let { Cookie(host, it.name, it.value) }
            }).toSet() else emptySet<Cookie>()
            L.logDebug { "encodeTokenIntoRequest() stored cookies for $authenticator : ${encoded.size}" }

            return Request(request.uri, request.headers + encoded)
        }
    }
}
