/*
 * Downloads a file with an HTTP GET and writes the response body to a local file, reporting the
 * outcome as a Result of Unit or a FileRequestError. The request() method builds the GET, and
 * parsePayload hands the raw response on unchanged. parseResponse then checks the target file and
 * writes the bytes to it. An HttpError passed to toConnectorError is logged and wrapped as
 * FileRequestError.Http.
 */
package uk.co.obtenix.mybentley.util.downloader.legal

import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.errorhandling.FileRequestError

internal class LegacyFileRequest(
    private val httpFileUri: Uri,
    private val downloadFile: File?,
    private val acceptedContentTypes: Set<ContentType>
) : Request<Result<Unit, SDKError>, HttpResponse, FileRequestError> {

    override val errorClass = FileRequestError::class.java

    override val requestIdentifier = "LegacyFileRequest"

    override fun toConnectorError(httpError: HttpError): FileRequestError {
        L.logError { "Could not load file: $httpError" }
        return FileRequestError.Http(httpError = httpError)
    }

    override fun parsePayload(httpResponse: HttpResponse): HttpResponse {
        return httpResponse
    }

    override fun parseResponse(httpResponse: HttpResponse): Result<Unit, SDKError> {
        // A null target fails before any write. An existing file must be writable, while a missing
        // one is left for FileOutputStream to create.
        if (downloadFile == null) {
            return Failure(error = FileRequestError.FileNull("File is null"))
        } else if (downloadFile.exists()) {
            if (!downloadFile.canWrite()) {
                return Failure(error = FileRequestError.FilePermission("Not allowed to write ${downloadFile.absolutePath}"))
            }
        }
        try {
            val data = httpResponse.data
            return if (data != null) {
                // FileOutputStream truncates any existing file, so the download replaces its
                // previous contents completely.
                FileOutputStream(downloadFile).use {
                    it.write(data)
                }
                Success(Unit)
            } else {
                Failure(FileRequestError.General(message = "Response data was null"))
            }
        } catch (e: Exception) {
            // An exception from opening, writing or closing the stream ends up here. If the
            // exception carries no message, the failure gets an empty one.
            return Failure(FileRequestError.FileWrite(message = e.message ?: ""))
        }
    }

    /**
     * The GET declares only the content types from acceptedContentTypes as acceptable.
     */
    override fun request() =
        HttpRequest.Builder(Method.get, httpFileUri, "")
            .setAcceptedContentTypes(acceptedContentTypes)
            .build()


}
