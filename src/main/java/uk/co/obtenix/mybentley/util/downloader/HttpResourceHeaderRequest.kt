/*
 * Describes a HEAD request for a file URI, so only headers come back, for the httpclient Request
 * machinery. It mirrors the content request but sets no accepted content types. 404 and 200 are
 * expected statuses, the response is returned unparsed, and parsePayload forwards it to
 * handleResponse.
 */
package uk.co.obtenix.mybentley.util.downloader

import android.net.Uri
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.RequestBuilder
import technology.cariad.cat.httpclient.RequestErrorParser
import uk.co.obtenix.mybentley.errorhandling.FileRequestError

internal class HttpResourceHeaderRequest(
    private val httpFileUri: Uri,
    private val uniqueRequestIdentifier: String,
) : Request<HttpResponse, Unit, FileRequestError>,
    RequestBuilder,
    RequestErrorParser<Unit, FileRequestError> {
    override val expectedStatuses: Array<HttpStatus> =
        arrayOf(
            HttpStatus.notFound,
            HttpStatus.ok,
        )

    override val requestIdentifier: String = uniqueRequestIdentifier

    override fun request(): HttpRequest = HttpRequest.Builder(Method.head, httpFileUri, "").build()

    /**
     * The getter returns the same class object on every call, so it behaves like a stored value.
     */
    override val errorClass: Class<FileRequestError>
        get() = FileRequestError::class.java

    override fun toConnectorError(httpError: HttpError): FileRequestError.Http = FileRequestError.Http(httpError)

    override fun parseResponse(httpResponse: HttpResponse): HttpResponse = httpResponse

    internal open fun handleResponse(httpResponse: HttpResponse) {}

    /**
     * Payload handling only forwards the response to handleResponse, whose default does nothing.
     */
    override fun parsePayload(response: HttpResponse) {
        handleResponse(response)
    }
}
