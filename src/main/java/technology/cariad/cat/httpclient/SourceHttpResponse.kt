/*
 * Base for responses read from an okio Source; the inherited status, headers, body and request are
 * all null.
 */
package technology.cariad.cat.httpclient

import okio.Source

abstract class SourceHttpResponse protected constructor() :
    HttpResponse(httpStatusCode = null, headers = null, body = null, httpRequest = null) {
    abstract fun getSource(): Source
}
