/*
 * Sends HttpRequest objects through OkHttp and turns each outcome into an HttpResult that is
 * handed to a callback, and can also write every response to a dump file. OkHttpUtil.buildRequest
 * first converts the request. A Call from callFactory, traced when OpenTelemetry is given, is then
 * enqueued through Firebase Performance. The callback reads the body, dumps it when asked, and
 * hands it to OkHttpUtil.toResult. Dumping uses dumpFolderPath, which init checks once, and the
 * rules in urlRegexFilenameMap to build the file name. clearCache and shutdown act on the wrapped
 * client and its cache.
 */
package technology.cariad.cat.httpclient.okhttp

import android.content.Context

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.instrumentation.okhttp.v3_0.OkHttpTelemetry

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.toJavaCharset
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.httpclient.requestmanager.mock.MockAssetsFileRequestHandler
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.Failure

/**
 * Okhttp3 [RequestManager] implementation
 *
 * @param okHttpClient The client with which the requests will be sent
 * @param dumpResponses If set to true, all responses will be written to a file in [dumpFolderPath]
 * @param dumpFolderPath The path which will be used to write response dumps. If [dumpResponses] is
 *     set to true and this is blank or null, an [IllegalArgumentException] will be thrown.
 * @param urlRegexFilenameMap The rules to match a URL to the related dump definition.
 *     Key is the regular expression and value the filename like "linkedGetResponse.json"
 * @param openTelemetry If set, the http calls are traced with it.
 */
public class OkHttpRequestManager(
    private val okHttpClient: OkHttpClient,
    private val dumpResponses: Boolean = false,
    dumpFolderPath: String? = null,
    private val urlRegexFilenameMap: Map<String, String>? = null,
    openTelemetry: OpenTelemetry? = null,
) : RequestManager {

    /**
     * Calls are created from this factory rather than from okHttpClient, so tracing applies
     * whenever openTelemetry is given. Without it, the client itself serves as the factory.
     * clearCache and shutdown still use okHttpClient directly.
     */
    private val callFactory: Call.Factory =
        openTelemetry?.let { OkHttpTelemetry.builder(it).build().newCallFactory(okHttpClient) } ?: okHttpClient

    /**
     * @param context is used to create the [OkHttpClient].
     * @param readTimeout The read timeout for all of this client's connections.
     * @param readTimeoutUnit The read timeout time unit
     * @param writeTimeout The write timeout for all of this client's connections.
     * @param writeTimeoutUnit The write timeout time unit
     * @param connectTimeout The default connect timeout for new connections.
     * @param connectTimeoutUnit The connect timeout time unit
     * @param retryOnConnectionFailure Configure this client to retry or not when a connectivity problem is encountered.
     * @param useCache Indicate if the [OkHttpClient] should create a [Cache] with a given [cacheName]
     * @param cacheName the name used to cache the requests
     * @param cacheSize the max size which can be used to cache the requests
     * @param pinningConfigurations The aliases and fingerprints to be pinned.
     * @param validateHostNames Set this to true to validate hostname for certificates
     * @param sslSocketFactoryConfig Configuration of a special SSLSocketFactory
     * @param cookieJar The [CookieJar] used by the client
     * @param dumpResponses If set to true, all responses will be written to a file in [dumpFolderPath]
     * @param dumpFolderPath The path which will be used to write response dumps. If [dumpResponses] is set to true and this is blank or null, an [IllegalArgumentException] will be thrown.
     * @param urlRegexFilenameMap The rules to match a URL to the related dump definition. Key is the regular expression and value the filename like "linkedGetResponse.json"
     * @param userAgent The user agent sent with the requests
     * @param openTelemetry If set, the http calls are traced with it.
     */
    public constructor(
        context: Context,
        readTimeout: Long = 30,
        readTimeoutUnit: TimeUnit = TimeUnit.SECONDS,
        writeTimeout: Long = 30,
        writeTimeoutUnit: TimeUnit = TimeUnit.SECONDS,
        connectTimeout: Long = 30,
        connectTimeoutUnit: TimeUnit = TimeUnit.SECONDS,
        retryOnConnectionFailure: Boolean = true,
        useCache: Boolean = false,
        cacheName: String = "technology.cariad.cat.httpclient.HttpClient-okHttp",
        cacheSize: Long = 10 * 1024 * 1024,
        pinningConfigurations: List<PinningConfiguration>? = null,
        validateHostNames: Boolean = false,
        sslSocketFactoryConfig: SSLSocketFactoryConfig? = null,
        cookieJar: CookieJar? = null,
        dumpResponses: Boolean = false,
        dumpFolderPath: String? = null,
        urlRegexFilenameMap: Map<String, String>? = null,
        userAgent: String? = null,
        openTelemetry: OpenTelemetry? = null,
    ) : this(
        okHttpClient = OkHttpUtil.buildClient(
            context = context,
            readTimeout = readTimeout,
            readTimeoutUnit = readTimeoutUnit,
            writeTimeout = writeTimeout,
            writeTimeoutUnit = writeTimeoutUnit,
            connectTimeout = connectTimeout,
            connectTimeoutUnit = connectTimeoutUnit,
            retryOnConnectionFailure = retryOnConnectionFailure,
            useCache = useCache,
            cacheName = cacheName,
            cacheSize = cacheSize,
            userAgent = userAgent,
            pinningConfigurations = pinningConfigurations,
            sslSocketFactoryConfig = sslSocketFactoryConfig,
            validateHostNames = validateHostNames,
            cookieJar = cookieJar
        ),
        dumpFolderPath = dumpFolderPath,
        dumpResponses = dumpResponses,
        urlRegexFilenameMap = urlRegexFilenameMap,
        openTelemetry = openTelemetry
    )

    /**
     * Holds an empty string when the constructor received null. Only the dump code reads it, and
     * that code runs only when dumpResponses is true, a case where init has already rejected null
     * or blank.
     */
    private val dumpFolderPath: String

    init {
        // Fails construction early. For example, dumpResponses = true with dumpFolderPath = "  "
        // throws, while dumpResponses = false with a null path is accepted.
        if (dumpResponses && dumpFolderPath.isNullOrBlank()) {
            throw IllegalArgumentException("Dump folder path may not be null or blank when dumpResponses set to true.")
        }
        this.dumpFolderPath = dumpFolderPath.orEmpty()
    }

    /**
     * Returns right away. The outcome arrives later through resultHandler as a serialization
     * failure, a network failure, a converted response or a deserialization failure.
     */
    override fun sendRequest(httpRequest: HttpRequest, resultHandler: (HttpResult<HttpResponse>) -> Unit) {
        // If the HttpRequest cannot be turned into an OkHttp Request, no call is made and the
        // error is reported as RequestSerialization before returning.
        val okRequest: Request = try {
            OkHttpUtil.buildRequest(httpRequest)
        } catch (exception: Exception) {
            resultHandler.invoke(Failure(HttpError.RequestSerialization(throwable = exception)))
            return
        }

        // Fixed at false. As a result, the body below is always read fully into a byte array,
        // bufferedSource is always null and the finally block always closes the body.
        val isStreaming = false

        val callback = object : Callback {
            override fun onFailure(call: Call, exception: IOException) {
                // OkHttp reports connection and I/O problems here as an IOException instead of
                // calling onResponse, and they become HttpError.Network.
                resultHandler.invoke(Failure(HttpError.Network(throwable = exception)))
            }

            override fun onResponse(call: Call, response: Response) {
                val okBody = response.body

                try {
                    val bufferedSource = if (isStreaming && okBody != null) {
                        okBody.source()
                    } else {
                        null
                    }

                    // The body is read only when it is present and the network response does not
                    // announce a Content-Length below 1. For example, a header value of 0 gives a
                    // null byteArray, while a missing header still reads the bytes.
                    val byteArray = if (!isStreaming && okBody != null && !response.hasZeroOrLessBodySize()) {
                        okBody.bytes()
                    } else {
                        null
                    }

                    // Responses with 204 No Content are never dumped. The dump writes byteArray,
                    // so it has to come after the body is read.
                    if (isDumpResponses() && response.code != HttpStatus.noContent.statusCode) {
                        dumpResponse(
                            httpRequest = httpRequest,
                            okHttpRequest = okRequest,
                            response = response,
                            responseData = byteArray
                        )
                    }

                    // Any exception from reading the body or converting the response lands in the
                    // catch below and is reported as ResponseDeserialization.
                    resultHandler.invoke(OkHttpUtil.toResult(httpRequest, response, byteArray, bufferedSource))
                } catch (exception: Exception) {
                    resultHandler.invoke(Failure(HttpError.ResponseDeserialization(throwable = exception)))
                } finally {
                    // Closing the body releases the response's resources back to OkHttp, on
                    // success and on failure alike.
                    if (!isStreaming) {
                        okBody?.close()
                    }
                }
            }
        }

        val call = callFactory.newCall(okRequest)

        // The Firebase Performance wrapper enqueues the call asynchronously and forwards its
        // outcome to callback, recording network metrics on the way.
        FirebasePerfOkHttpClient.enqueue(call, callback)
    }

    private fun dumpResponse(
        httpRequest: HttpRequest,
        okHttpRequest: Request,
        response: Response,
        responseData: ByteArray?
    ) {

        // Writes only when the folder reports itself writable or does not exist yet. If the path is not a directory, it
        // tries to create one and abandons the dump with a warning if that fails. None of these
        // problems are reported through resultHandler.
        val folder = File(dumpFolderPath)

        if (folder.canWrite() || !folder.exists()) {
            if (!folder.isDirectory) {
                val isCreated = folder.mkdir()
                if (!isCreated) {
                    L.logWarn(moduleName) { dumpFolderErrorMessage(folder) }
                    return
                }
            }

            writeDumpFile(httpRequest, okHttpRequest, response, dumpFolderPath, responseData)
        } else {
            L.logWarn(moduleName) { dumpNotAllowedMessage(this) }
        }
    }

    private fun isDumpResponses() = dumpResponses

    // Each matching rule replaces the base URL within the original request URL.
    private fun rewriteUrl(httpRequest: HttpRequest, requestUrl: String): String {
        // Rules are applied in map iteration order. Each match starts again from requestUrl, so
        // only the last matching rule's replacement survives, while later patterns are tested
        // against the already rewritten candidate.
        var candidateUrl = requestUrl

        urlRegexFilenameMap?.let {
            for ((key, value) in it) {
                val pattern = Regex(key)

                if (pattern.containsMatchIn(candidateUrl)) {
                    val original = httpRequest.baseUrl.toString()
                    // For example, with base URL text B and rule value V, the URL B/cars/1 becomes
                    // V/cars/1. If the base URL text does not occur, the URL stays unchanged.
                    candidateUrl = requestUrl.replace(original, value)
                }
            }
        }

        return candidateUrl
    }

    private fun writeDumpFile(
        httpRequest: HttpRequest,
        okHttpRequest: Request,
        response: Response,
        dumpPath: String,
        responseData: ByteArray?
    ) {
        // Combines MockAssetsFileRequestHandler's name for the request and rewritten URL with the
        // current time in milliseconds, so repeated responses for the same URL land in separate
        // files.
        val filename = "${MockAssetsFileRequestHandler.buildAssetFileName(
            httpRequest,
            rewriteUrl(httpRequest, okHttpRequest.url.toString())
        )}_${System.currentTimeMillis()}"

        val path = "$dumpPath/$filename"

        L.logInfo(moduleName) { dumpingResponseMessage(path) }

        try {
            // use closes the writer, and with it the FileWriter, even when a write throws.
            BufferedWriter(FileWriter(path)).use { writer ->
                // Write status line
                writer.write("${response.protocol.toString().uppercase(Locale.US)} ${response.code} ${response.message} ${System.lineSeparator()}")

                // Write headers
                writer.write(response.headers.toString())
                // OkHttp prints each header on its own line, so this extra separator leaves an
                // empty line between the headers and the body.
                writer.write(System.lineSeparator())

                responseData?.let {
                    // The bytes are decoded with the request's accepted charset. Despite its name,
                    // charset holds the decoded body text, and blank text writes no body at all.
                    val charset = it.toString(httpRequest.acceptedCharset.toJavaCharset())
                    if (!charset.isBlank()) {
                        try {
                            // Text that parses as a JSON object is written as JSONObject
                            // re-serializes it. Anything else, including a JSON array, is logged
                            // and then written as raw text.
                            writer.write(JSONObject(charset).toString())
                        } catch (jsonException: JSONException) {
                            L.logError(moduleName, jsonException) { jsonExceptionMessage() }
                            writer.write(charset)
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Any failure opening or writing the file is only logged, so a broken dump file never
            // changes the result given to resultHandler.
            L.logError(moduleName, exception) { dumpFileErrorMessage() }
        }
    }

    override fun clearCache() {
        // Errors are only logged as a warning and not rethrown, so callers get no signal that
        // clearing failed.
        try {
            val okCache = okHttpClient.cache

            okCache?.evictAll()
        } catch (exception: Exception) {
            L.logWarn(moduleName, exception) { clearCacheErrorMessage() }
        }
    }

    override fun shutdown() {
        okHttpClient.dispatcher.cancelAll()
        val cache: Cache? = okHttpClient.cache
        // An IOException while closing the cache is swallowed, so closing it cannot make shutdown
        // throw.
        try {
            cache?.close()
        } catch (exception: IOException) {
            // Ignore
        }
    }

    private fun clearCacheErrorMessage() = "clearCache(): Failed to clear the cache."

    private fun dumpFolderErrorMessage(folder: File) =
        "dumpResponse(): Unable to create or access the folder $folder. -> Abort dumping."

    private fun dumpNotAllowedMessage(okHttpRequestManager: OkHttpRequestManager) =
        "dumpResponse(): Not allowed to write to ${okHttpRequestManager.dumpFolderPath}. -> Can not dump responses."

    private fun dumpingResponseMessage(path: String) =
        "dumpResponse(): Dumping response to $path"

    private fun jsonExceptionMessage() =
        "dumpResponse(): JSONException occurred while parsing body. -> Dump native body string."

    private fun dumpFileErrorMessage() = "dumpResponse(): Unable to create dump file. -> Abort dumping."

    /**
     * Has no members here. Subclasses reach OkHttpUtil.buildClient through the secondary
     * constructor's sslSocketFactoryConfig parameter.
     */
    public abstract class SSLSocketFactoryConfig
}
