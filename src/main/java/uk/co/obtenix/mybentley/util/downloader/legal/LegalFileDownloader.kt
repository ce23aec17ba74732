/*
 * Downloads a batch of legal documents to local files and records which versioned ones succeeded,
 * so later calls can skip them. The singleton loads the saved download record when first used.
 * download() filters the input against that in-memory record, fetches each remaining file through
 * downloadFile() with the backend's download client, collects failures by identifier, then saves
 * the versioned successes to preferences and memory. isUrlChanged() and isVersionPersisted() both
 * read the record as it stood before the current batch.
 */
package uk.co.obtenix.mybentley.util.downloader.legal

import android.net.Uri
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.performRequestWithCallback
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.errorSdkError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.FileRequestError

object LegalFileDownloader {

    /**
     * This must be declared above the init block: object initializers run in source order, so a
     * later emptyList() initializer would overwrite the list that loadDownloadList() just read.
     */
    private var downloadList: List<URLObject> = emptyList()

    init {
        loadDownloadList()
    }

    suspend fun download(objectList: List<URLObject>): Result<List<URLObject>, Map<String, FileRequestError>> {
        // Skip versioned files already downloaded at the persisted version from an unchanged URL
        val errorList = mutableMapOf<String, FileRequestError>()
        // A versioned object is skipped only when three things hold: a record matches its
        // identifier, major and minor version, no record for that identifier has a different URL,
        // and the destination file exists. Unversioned objects are always fetched. For example, a
        // record at 2.1 with the same URL and an existing file skips a 2.1 request, but a 2.2
        // request is fetched.
        val downloads = objectList.filter { urlObject ->
            if (urlObject.hasVersion()) {
                if (isVersionPersisted(urlObject)) {
                    if (!isUrlChanged(urlObject) && urlObject.destinationFile?.exists() == true) {
                        return@filter false
                    }
                }
            }
            true
        }.map {
            // Each download yields a Deferred whose result is not read later; failures reach the
            // caller only through errorList.
            coroutineScope {
                async {
                    val result = downloadFile(
                        it.identifier,
                        it.url,
                        it.destinationFile,
                        ContentType.TEXT_HTML
                    )
                    when (result) {
                        is Success -> {

                        }
                        is Failure -> {
                            // Keyed by identifier, so when two objects share an identifier only
                            // the last failure is kept.
                            errorList[it.identifier] = result.error
                        }
                    }
                    result
                }
            }
        }
        awaitAll(*downloads.toTypedArray())

        // Persist the versioned objects whose download did not fail
        saveDownloadList(objectList.filter { it.hasVersion() && !errorList.keys.contains(it.identifier) })

        if (errorList.isNotEmpty()) {
            return Failure(errorList)
        }

        // The whole input list is returned, including objects skipped by the filter above, not
        // only the ones fetched.
        return Success(objectList)
    }

    /**
     * Turns the client's callback into a suspending call. The client is the current backend's
     * download client, so the demo mode's files come from its demo backend. It resumes once, on
     * success or failure, and success carries the identifier rather than any file content.
     */
    private suspend fun downloadFile(
        identifier: String,
        url: Uri,
        destinationFile: File?,
        contentType: ContentType
    ): Result<String, FileRequestError> =
        suspendCoroutine { continuation ->
            val request = LegacyFileRequest(
                httpFileUri = url,
                downloadFile = destinationFile,
                acceptedContentTypes = setOf(contentType)
            )

            BackendManager.downloadHttpClient.performRequestWithCallback(request, null) { result ->
                when (result) {
                    is Success -> {
                        L.logDebug { "downloadDocument(): Successfully downloaded $url to ${destinationFile?.absolutePath}" }
                        continuation.resume(Success(identifier))
                    }
                    is Failure -> {
                        L.errorSdkError(result.error as FileRequestError) { "downloadDocument(): Failed to download $url to ${destinationFile?.absolutePath}" }
                        continuation.resume(Failure(result.error))
                    }
                }
            }

        }

    /**
     * Returns true when any saved record with the same identifier has a different URL. It returns
     * false when the record is empty or holds no such identifier, so a never-seen object does not
     * count as changed.
     */
    fun isUrlChanged(urlObject: URLObject): Boolean {
        if (downloadList.isEmpty()) {
            return false
        }
        downloadList.forEach { object_ ->
            if (object_.identifier == urlObject.identifier) {
                if (object_.url != urlObject.url) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True only if a saved record with the same identifier matches both major and minor version.
     * An empty record or an unknown identifier gives false.
     */
    fun isVersionPersisted(urlObject: URLObject): Boolean {
        if (downloadList.isEmpty()) {
            return false
        }
        downloadList.forEach { object_ ->
            if (object_.identifier == urlObject.identifier) {
                if (object_.majorVersion == urlObject.majorVersion && object_.minorVersion == urlObject.minorVersion) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Writes to preferences and also replaces the in-memory copy, so the next download() call sees
     * this batch without reloading.
     */
    private fun saveDownloadList(objects: List<URLObject>) {
        Preferences.urlDownloads.current = URLDownloadList(objects)
        downloadList = URLDownloadList(objects).getUrlObjects()
    }

    /**
     * A missing stored value falls back to an empty list, so every versioned object is fetched on
     * first use.
     */
    private fun loadDownloadList() {
        downloadList =
            (Preferences.urlDownloads.current as URLDownloadList? ?: URLDownloadList(
                emptyList()
            )).getUrlObjects()
    }

}
