/*
 * What a web form loads: the form's URI and the entries sent with it, the form's own header pairs
 * and the cookies its authentication added (DispositionType.CookiesUrl). WebFormFragment sets the
 * cookies in the WebView's CookieManager before it loads the URI.
 */
package uk.co.obtenix.mybentley.webforms

import android.net.Uri

data class Request(val uri: Uri, val headers: Set<Any>) {
    val cookies: List<Cookie> get() = headers.filterIsInstance<Cookie>()
}
