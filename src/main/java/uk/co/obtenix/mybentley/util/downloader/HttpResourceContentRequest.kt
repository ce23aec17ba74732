/*
 * Describes a GET request for a file URI with a set of accepted content types, for the httpclient
 * Request machinery. Both 404 and 200 are expected statuses, and the response is passed through
 * unparsed. parsePayload forwards it to handleResponse, which subclasses can override because the
 * class is open.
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

internal open class HttpResourceContentRequest(
    private val httpFileUri: Uri,
    private val acceptedContentTypes: Set<ContentType>,
    private val uniqueRequestIdentifier: String
) : Request<HttpResponse, Unit, FileRequestError>,
    RequestBuilder,
    RequestErrorParser<Unit, FileRequestError> {

    override val expectedStatuses = arrayOf(
        HttpStatus.notFound,
        HttpStatus.ok
    )

    override val requestIdentifier = uniqueRequestIdentifier

    override fun request(): HttpRequest {
        return HttpRequest
            .Builder(Method.get, httpFileUri, "")
            .setAcceptedContentTypes(acceptedContentTypes)
            .build()
    }

    override val errorClass: Class<FileRequestError> = FileRequestError::class.java

    /**
     * HTTP errors are wrapped in FileRequestError.Http, which matches errorClass.
     */
    override fun toConnectorError(httpError: HttpError) = FileRequestError.Http(httpError)

    override fun parseResponse(httpResponse: HttpResponse) = httpResponse

    /**
     * Does nothing by default; an override gets the raw response with whichever expected status it
     * carries.
     */
    internal open fun handleResponse(httpResponse: HttpResponse) {}

    override fun parsePayload(response: HttpResponse) {
        handleResponse(response)
    }
}
