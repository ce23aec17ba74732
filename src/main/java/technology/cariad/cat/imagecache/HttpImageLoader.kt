/*
 * Downloads image bytes over HTTP with one shared Ktor client and turns each response into a
 * Result holding ImageData with cache metadata. The client is built once, with timeouts, optional
 * auth and a logger that forwards to LCCLog. A 200 response with a body goes through computeExpiry
 * and then isCacheableResponse, which needs that expiry. Once close() shuts the client, loadImage
 * must not be called.
 */
package technology.cariad.cat.imagecache

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

import java.time.Instant
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal class HttpImageLoader(
    httpClientEngine:
    HttpClientEngine = Android.create {},
    acceptedContentTypes: List<ContentType> = contentTypes,
    httpClientLogLevel: LogLevel = LogLevel.ALL,
    authProvider: AuthProvider? = null,
) : ImageLoader {

    companion object {

        /**
         * Default Accept values: the image wildcard plus JPEG and PNG.
         */
        val contentTypes =
            ContentType.Image.let { imageType ->
                listOf(
                    imageType.Any,
                    imageType.JPEG,
                    imageType.PNG,
                )
            }
    }

    private val httpClient = HttpClient(httpClientEngine) {

        install(HttpTimeout) {

            // Connect, whole-request and socket idle timeouts are each 100 seconds, which is
            // 100000 ms.
            connectTimeoutMillis = TimeUnit.SECONDS.toMillis(100)
            requestTimeoutMillis = TimeUnit.SECONDS.toMillis(100)
            socketTimeoutMillis = TimeUnit.SECONDS.toMillis(100)
        }

        // Auth is installed only when a provider is given; with null, this client adds no
        // authentication.
        authProvider?.let { provider ->
            install(Auth) { providers.add(provider) }
        }

        install(Logging) {

            logger = object : Logger {

                // Each Ktor log line goes to LCCLog at Verbose level under the "ImageCache" tag,
                // prefixed with the loader name and a line break.
                override fun log(message: String) {

                    val messageFunction: () -> String = {
                        "HttpImageLoader.HttpClient: ${System.lineSeparator()}$message"
                    }

                    val logLevel = technology.cariad.cat.lcclog.LogLevel.Verbose
                    val loggingTag = LogMessage(
                        "ImageCache",
                        logLevel,
                        messageFunction,
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    )

                    LCCLog.log(loggingTag)
                }
            }
            // The default ALL logs headers (with Authorization masked) and bodies of every request
            // unless the caller lowers it.
            level = httpClientLogLevel
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
    }

    // Converted to strings so appendAll can send each type as its own Accept header value.
    private val acceptedContentTypes = acceptedContentTypes.map(ContentType::toString)

    /**
     * Downloads the data from the given URL. If successful, returns the loaded data, along with
     * caching information returned from the server. If caching information is not present, [ImageData]
     * will assume that the image is cacheable until [Instant.MAX].
     *
     * @param imageUrl image URL.
     */
    override suspend fun loadImage(imageUrl: String): Result<ImageData?> {

        // Exceptions from execute, such as timeouts or connection failures, are not caught and
        // escape loadImage instead of becoming a failed Result.
        val response: HttpResponse = httpClient.prepareGet(imageUrl) {
            headers {
                appendAll(HttpHeaders.Accept, acceptedContentTypes)
            }
        }.execute()

        // Only exactly 200 succeeds; 204, 206 and every other status become a LoadingFailed
        // failure.
        if (response.status != HttpStatusCode.OK) {

            val error = InvalidResponseError(
                statusCode = response.status.value,
                body = response.readBytes().toString(Charsets.US_ASCII),
            )

            return Result.failure(ImageClient.Error.LoadingFailed(imageUrl, error))
        }

        val data = response.readBytes()

        // A 200 with an empty body is a success with null data, not a failure.
        if (data.isEmpty()) {
            return Result.success(null)
        }

        // Computed first because isCacheableResponse compares this instant with the current time.
        val expiresAt = computeExpiry(response.headers)

        val imageData = ImageData(
            imageData = data,
            isCacheable = isCacheableResponse(response.headers, expiresAt),
            expiresAt = expiresAt,
        )

        return Result.success(imageData)
    }

    override fun close() {

        val messageFunction: () -> String = { "close()" }

        val logLevel = technology.cariad.cat.lcclog.LogLevel.Verbose
        val loggingTag = LogMessage(
            "ImageCache",
            logLevel,
            messageFunction,
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )

        LCCLog.log(loggingTag)

        httpClient.close()
    }

    // Cause placed inside LoadingFailed, carrying the status code and the ASCII-decoded body; no
    // message is passed to Throwable.
    data class InvalidResponseError(
        val statusCode: Int,
        val body: String
    ): Throwable()
}
