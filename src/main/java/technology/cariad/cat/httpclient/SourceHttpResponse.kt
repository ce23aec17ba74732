/*
 * Base for responses read from an okio Source; the inherited status, headers, body and request are
 * all null.
 */
package technology.cariad.cat.httpclient

import android.net.Uri
import okio.Source

abstract class SourceHttpResponse protected constructor(url: Uri, status: HttpStatus, headers: Map<Header, String>) :
    HttpResponse(url = url, status = status, headers = headers, data = null) {
    abstract val source: Source?
}
