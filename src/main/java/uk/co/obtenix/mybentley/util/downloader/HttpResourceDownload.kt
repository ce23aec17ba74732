/*
 * Downloads a remote resource over HTTP and returns a deferred action that writes it to a local
 * file. In a regular call, execute first sends a header request and compares its Last-Modified
 * header with the value stored in lastModifiedPreference. It fetches the content only when the two
 * differ or nothing is stored, while a forced call fetches the content directly. A fetched
 * response must have status 200, non-null data and pass every validator. The returned suspend
 * lambda writes the file on the IO dispatcher only when the caller runs it, and a null action
 * means no update is needed.
 */
package uk.co.obtenix.mybentley.util.downloader

import android.net.Uri
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.performRequest
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.preferences.Preference
import uk.co.obtenix.mybentley.errorhandling.FileRequestError

abstract class HttpResourceDownload {

    abstract val uri: Uri
    abstract val localPath: String
    abstract val validators: List<ContentValidator>
    abstract suspend fun getLocalFile(): File
    abstract val lastModifiedPreference: Preference.OptionalString

    open val headers = setOf<ContentType>()

    /**
     * The getter always reads the preference, so the persisted value decides staleness, not the
     * backing field, and it outlives this instance.
     */
    private var lastModified: String? = null
        get() = lastModifiedPreference.value
        set(value) {
            field = value
            lastModifiedPreference.value = value
        }

    /**
     * A null stored value never matches, so the next regular call downloads the content whatever
     * the server reports.
     */
    fun clearLastModified() {
        lastModified = null
    }

    suspend fun execute(
        httpClient: HttpClient,
        forcedDownload: Boolean
    ): Result<(suspend () -> Unit)?, FileRequestError> {
        // A forced download skips the header request and the date comparison and leaves the stored
        // Last-Modified unchanged.
        if (forcedDownload) {
            return executeForcedDownload(httpClient)
        } else {
            return executeRegularDownload(httpClient)
        }
    }

    private suspend fun executeRegularDownload(
        httpClient: HttpClient
    ): Result<(suspend () -> Unit)?, FileRequestError> {
        val headResult = requestHeader(httpClient)
        when (headResult) {
            is Success -> {
                var contentRequired = true

                val currentLastModified = lastModified
                val headResponse = headResult.result
                val newLastModified = headResponse.lastModifiedDateString

                // Example: stored "A" and header "A" skips the content request. Stored null, or a
                // header that differs or is absent, downloads the content.
                if (currentLastModified != null && currentLastModified == newLastModified) {
                    contentRequired = false
                }

                // The new date is stored only once the content is fetched and validated, so a
                // failed fetch or validation keeps the old date. When the server sends no
                // Last-Modified, null is stored and every later regular call downloads again.

                if (contentRequired) {
                    val request = HttpResourceContentRequest(
                        uri,
                        headers,
                        localPath
                    )

                    val result = httpClient.performRequest(request)
                    return when (result) {
                        is Success -> {
                            handleLoadContentSuccess(request, result, false).also {
                                if (it is Success) {
                                    lastModified = newLastModified
                                }
                            }
                        }

                        is Failure -> {
                            handleLoadContentFailure(result)
                        }
                    }
                } else {
                    L.logVerbose {
                        "execute(): " +
                                "The download action is still not stale " +
                                "(current: $currentLastModified) " +
                                "(last modified: $lastModified) - " +
                                "no update needed."
                    }

                    // Success with a null action tells the caller there is nothing to write.
                    return Success(null)
                }
            }

            is Failure -> {
                // A failed header request is passed straight through, without calling
                // onDownloadFailed as content failures do.
                return Failure(headResult.error)
            }
        }
    }

    private suspend fun executeForcedDownload(
        httpClient: HttpClient
    ): Result<(suspend () -> Unit)?, FileRequestError> {
        val request = HttpResourceContentRequest(
            uri,
            headers,
            localPath
        )

        val result = httpClient.performRequest(request)
        return when (result) {
            is Success -> {
                handleLoadContentSuccess(request, result, true)
            }

            is Failure -> {
                handleLoadContentFailure(result)
            }
        }
    }

    private suspend fun requestHeader(httpClient: HttpClient) =
        httpClient.performRequest(HttpResourceHeaderRequest(uri, localPath))

    /**
     * Looks the header up by name and is null when the response lacks it.
     */
    private val HttpResponse.lastModifiedDateString: String?
        get() = headers[Header("Last-Modified")]

    private suspend fun handleLoadContentSuccess(
        request: HttpResourceContentRequest,
        result: Success<HttpResponse, FileRequestError>,
        forcedDownload: Boolean
    ): Result<(suspend () -> Unit)?, FileRequestError> {
        val response = result.result
        val status = response.status
        // Only exactly 200 counts as success. 404 becomes NoResult, and any other status,
        // including other 2xx codes, becomes InvalidResult.
        if (status != HttpStatus.ok) {
            if (status == HttpStatus.notFound) {
                val error = FileRequestError.NoResult(request.errorContext)
                onDownloadFailed(error)
                return Failure(error)
            }

            L.logError {
                "handleLoadContentSuccess(): " +
                        "The HTTP status code $status " +
                        "is not accepted for success case - " +
                        "this is a bug or misconfiguration!"
            }

            val error = FileRequestError.InvalidResult(
                request.errorContext.withReason(
                    "The HTTP status code $status " +
                            "is not accepted for success case"
                )
            )
            onDownloadFailed(error)
            return Failure(error)
        }

        // A missing body is reported through onValidationFailed rather than onDownloadFailed, but
        // it still returns InvalidResult.
        val data = response.data
        if (data == null) {
            val badResponse = ContentValidator.Result.Failure("The http resource was has no content")
            onValidationFailed(badResponse)
            return Failure(
                FileRequestError.InvalidResult(
                    request.errorContext.withReason(badResponse.reason)
                )
            )
        }

        // map runs every validator, even after one fails, and only the first failure in list order
        // is reported.
        val validationResults = validators.map { it.validate(response) }
        val failedValidatorResult = validationResults.filterIsInstance<ContentValidator.Result.Failure>()
            .firstOrNull()
        if (failedValidatorResult != null) {
            onValidationFailed(failedValidatorResult)
            return Failure(
                FileRequestError.InvalidResult(
                    request.errorContext.withReason(failedValidatorResult.reason)
                )
            )
        }

        // The returned action writes the downloaded content to the local file when invoked
        return Success(suspend { onDownloadSucceeded(forcedDownload, data) })
    }

    /**
     * Runs on Dispatchers.IO, where getLocalFile is also called. FileOutputStream replaces any
     * existing content. A write error is caught by runCatching, logged and clears the stored
     * Last-Modified so the next regular call downloads again; the caller's action still completes
     * normally.
     */
    open suspend fun onDownloadSucceeded(
        forcedDownload: Boolean, // TODO do we really need this boolean?
        responseData: ByteArray
    ) = withContext(Dispatchers.IO) {
        val localFile = getLocalFile()
        val result = runCatching {
            BufferedOutputStream(FileOutputStream(localFile)).use { it.write(responseData) }
        }
        if (result.isSuccess) {
            L.logDebug {
                "onDownloadSucceeded(): " +
                        "The resource '$uri' was " +
                        "downloaded successfully " +
                        "and written to local file '$localFile'."
            }
        } else if (result.isFailure) {
            clearLastModified()
            L.logWarn {
                "onDownloadSucceeded(): " +
                        "The resource '$uri' was " +
                        "downloaded successfully but was not able to write to '$localFile'!"
            }
        }
    }

    /**
     * Hook that subclasses can override; the default only logs the reason. It is awaited before
     * the failure is returned.
     */
    open suspend fun onValidationFailed(failedValidatorResult: ContentValidator.Result.Failure) {
        val reason = failedValidatorResult.reason
        L.logWarn {
            "onValidationFailed(): " +
                    "The resource '$uri' failed content validation " +
                    "($reason)!"
        }
    }

    /**
     * Hook called for HTTP 404, rejected statuses and failed content requests, and awaited before
     * the failure is returned; the default only logs.
     */
    open suspend fun onDownloadFailed(error: FileRequestError) {
        L.logWarn {
            "onDownloadFailed(): " +
                    "The resource '$uri' could not be downloaded because of the error '${error}'!"
        }
    }

    /**
     * Content-request failures go through onDownloadFailed and return the same error unchanged.
     */
    private suspend fun handleLoadContentFailure(result: Failure<*, FileRequestError>): Result<(suspend () -> Unit)?, FileRequestError> {
        onDownloadFailed(result.error)
        return Failure(result.error)
    }

    /**
     * The URI string identifies the download in logs and string templates.
     */
    override fun toString(): String {
        return uri.toString()
    }

    companion object {
        /**
         * Resolved from the application context on every access, so it reflects the current files
         * directory.
         */
        val filesDirPath: String
            get() = ApplicationContextProvider.applicationContext.filesDir.absolutePath
    }
}
