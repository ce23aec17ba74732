/*
 * Adapts the library's HttpRequest to WireMock's Request interface so that WireMock's stub
 * matching can read a request without a real HTTP server. Each getter works out its answer on
 * demand from the wrapped request. URL parts come from toUrl() and baseUrl, and headers come from
 * the request's header map keyed by Header. The body comes either from the body bytes or from
 * URL-form parameters. Multipart, cookies, client address and proxying have fixed answers, so
 * matchers that rely on them see empty or absent values.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.http.ContentTypeHeader
import com.github.tomakehurst.wiremock.http.Cookie
import com.github.tomakehurst.wiremock.http.HttpHeader
import com.github.tomakehurst.wiremock.http.HttpHeaders
import com.github.tomakehurst.wiremock.http.QueryParameter
import com.github.tomakehurst.wiremock.http.Request
import com.github.tomakehurst.wiremock.http.RequestMethod
import com.github.tomakehurst.wiremock.verification.diff.MissingMultipart
import com.google.common.base.Optional
import com.google.common.io.BaseEncoding
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.url

/**
 * A Wiremock-compatible wrapper for [HttpRequest].
 */
class WiremockRequest(private val httpRequest: HttpRequest) : Request {
    override fun containsHeader(header: String?): Boolean {
        // A null name counts as not present, instead of being wrapped into a Header.
        return httpRequest.headers.containsKey(Header(header ?: return false))
    }

    override fun contentTypeHeader(): ContentTypeHeader {
        // The content type is resolved in order: a header value, then the body's own content type,
        // then form-urlencoded when parameters use URL_FORM encoding; if none applies, an absent
        // header is returned so WireMock treats it as missing.
        val contentType = httpRequest.headers[Header.contentType]
            ?: httpRequest.body?.contentType?.rawValue
            ?: if (httpRequest.parameterEncoding == ParameterEncoding.URL_FORM) {
                ContentType.applicationFormUrlencoded.rawValue
            } else {
                null
            }

        return if (contentType != null) {
            ContentTypeHeader(contentType)
        } else {
            ContentTypeHeader.absent()
        }
    }

    override fun getAbsoluteUrl(): String {
        return httpRequest.url.toString()
    }

    override fun getAllHeaderKeys(): MutableSet<String> {
        return httpRequest.headers.keys.map { it.rawValue }.toMutableSet()
    }

    override fun getBody(): ByteArray? {
        val parameters = httpRequest.parameters
        // URL-form parameters take the place of the body: each pair is written as field=value and
        // the pairs are joined with &, so fields a=1 and b=2 give the bytes of a=1&b=2, with
        // values used exactly as stored. Otherwise the raw body bytes, possibly null, are
        // returned.
        if (parameters != null && httpRequest.parameterEncoding == ParameterEncoding.URL_FORM) {
            return parameters.joinToString("&") {
                "${it.field}=${it.value}"
            }.toByteArray()
        }

        return httpRequest.body?.bytes
    }

    override fun getBodyAsBase64(): String? {
        return body?.let { BaseEncoding.base64().encode(it) }
    }

    override fun getBodyAsString(): String? {
        return body?.let { String(it) }
    }

    override fun getClientIp(): String {
        return ""
    }

    override fun getCookies(): MutableMap<String, Cookie> {
        return mutableMapOf()
    }

    override fun getHeader(header: String?): String? {
        return httpRequest.headers[Header(header ?: return null)]
    }

    override fun getHeaders(): HttpHeaders {
        // Each header becomes a single-valued HttpHeader keyed by its raw name.
        return HttpHeaders(httpRequest.headers.map { HttpHeader(it.key.rawValue, it.value) })
    }

    override fun getHost(): String {
        return httpRequest.baseUrl.host ?: ""
    }

    override fun getMethod(): RequestMethod {
        return RequestMethod(httpRequest.method.rawValue)
    }

    override fun getOriginalRequest(): Optional<Request> {
        return Optional.absent()
    }

    override fun getPart(name: String?): Request.Part {
        return parts?.first {
            it.name == name
        } ?: MissingMultipart()
    }

    override fun getParts(): MutableCollection<Request.Part>? {
        // Multipart requests are not supported.
        return null
    }

    override fun getPort(): Int {
        return 0
    }

    override fun getProtocol(): String {
        return "HTTP/1.1"
    }

    override fun getScheme(): String {
        return httpRequest.baseUrl.scheme.orEmpty()
    }

    override fun getUrl(): String {
        // Path and query, as WireMock reads them (response templates take request.query from here).
        return httpRequest.url.encodedPath.orEmpty() + httpRequest.url.encodedQuery?.let { "?$it" }.orEmpty()
    }

    override fun header(header: String?): HttpHeader {
        // Returns an absent header for a null name or for a name that has no value; otherwise it
        // returns a header with that single value.
        return getHeader(header ?: return HttpHeader.absent(header))?.let {
            HttpHeader(header, it)
        } ?: HttpHeader.absent(header)
    }

    override fun isBrowserProxyRequest(): Boolean {
        return false
    }

    override fun isMultipart(): Boolean {
        // Multipart requests are not supported.
        return false
    }

    override fun queryParameter(param: String?): QueryParameter {
        // Absent is returned when the name is null or the URL has no values for it; otherwise the
        // values found are wrapped.
        return QueryParameter(param ?: return QueryParameter.absent(param), httpRequest.url.getQueryParameters(param) ?: return QueryParameter.absent(param))
    }
}
