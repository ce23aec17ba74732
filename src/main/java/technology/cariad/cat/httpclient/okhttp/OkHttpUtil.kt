/*
 * Turns the library's HttpRequest into an OkHttp Request, builds the OkHttpClient that sends it,
 * and wraps the OkHttp Response as an HttpResult. buildRequest stores per-request redirect options
 * (keep Authorization, keep POST, follow mode, request id) as marker headers.
 * SpecialNetworkInterceptor, which buildClient installs as the network interceptor, reads and
 * strips those markers. When that interceptor stops a redirect, it returns a 200 and keeps the
 * real code in the follow status header. The application interceptor from buildClient restores
 * that code, so redirect control depends on requests built here going through a client built here.
 */
package technology.cariad.cat.httpclient.okhttp

import android.content.Context
import android.net.Uri

import com.fullstory.FS

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSession

import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier

import okio.Source

import technology.cariad.cat.httpclient.Charset
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpRequestBody
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.queryString
import technology.cariad.cat.utility.result.Success

internal object OkHttpUtil {
    /**
     * Each timeout defaults to 30 seconds. The cache is off by default; when on, it lives in a
     * subdirectory named cacheName under the app cache directory and is capped at cacheSize bytes,
     * 10485760 by default (10 MiB). Certificate pinning and the custom hostname check are only set
     * up when pinningConfigurations is non-empty, so validateHostNames has no effect without pins.
     */
    fun buildClient(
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
        cacheSize: Long = 10485760,
        userAgent: String? = null,
        pinningConfigurations: List<PinningConfiguration>? = null,
        sslSocketFactoryConfig: OkHttpRequestManager.SSLSocketFactoryConfig? = null,
        validateHostNames: Boolean = false,
        cookieJar: CookieJar? = null
    ): OkHttpClient {
        // These checks only run when useCache is true; a blank name or a size of 0 or less throws
        // IllegalArgumentException before any builder is created.
        val cache = if (useCache) {
            if (cacheName.isBlank()) {
                throw IllegalArgumentException("Cache name may not be blank.")
            }
            if (cacheSize <= 0) {
                throw IllegalArgumentException("Cache size must be larger then 0.")
            }
            val cacheDir = File(context.cacheDir.absolutePath, cacheName)
            Cache(cacheDir, cacheSize)
        } else {
            null
        }

        val builder = OkHttpClient.Builder()
        FS.okhttp_addInterceptors(builder)
        val clientBuilder = builder
            .connectTimeout(connectTimeout, connectTimeoutUnit)
            .readTimeout(readTimeout, readTimeoutUnit)
            .writeTimeout(writeTimeout, writeTimeoutUnit)
            .followSslRedirects(true)
            .followRedirects(true) // SpecialNetworkInterceptor handles HTTP and HTTPs redirects
            .retryOnConnectionFailure(retryOnConnectionFailure)
            .cache(cache)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    var request = chain.request()
                    // The configured agent is only a fallback: it is added when it is non-blank
                    // and the request has no non-blank User-Agent, so a caller's own header always
                    // wins.
                    if (userAgent != null && userAgent.isNotBlank()) {
                        val headers = request.headers
                        val hasUserAgent =
                            headers[Header.userAgent.rawValue]?.isNotBlank() ?: false
                        if (!hasUserAgent) {
                            request = request.newBuilder()
                                .addHeader(Header.userAgent.rawValue, userAgent)
                                .build()
                        }
                    }
                    // As an application interceptor this sees the final response, after OkHttp has
                    // followed any redirects that SpecialNetworkInterceptor let through.
                    val response = chain.proceed(request)
                    // Restore the status code that SpecialNetworkInterceptor kept in the follow status header
                    val httpCode = response.header(followStatusHeader.rawValue)
                    // A redirect that was stopped arrives as 200 with, for example, "302" in the
                    // header; the code goes back to 302 and the marker is dropped. A non-numeric
                    // value makes toInt throw NumberFormatException.
                    return if (httpCode != null) {
                        response
                            .newBuilder()
                            .code(httpCode.toInt())
                            .removeHeader(followStatusHeader.rawValue)
                            .build()
                    } else {
                        response
                    }
                }
            })
            .addNetworkInterceptor(SpecialNetworkInterceptor())

        // Setup cookie jar (if any)
        if (cookieJar != null) {
            // Without a cookie jar the builder keeps OkHttp's default, which stores no cookies.
            clientBuilder.cookieJar(cookieJar)
        }

        // Setup pinning configurations (if any)
        if (!pinningConfigurations.isNullOrEmpty()) {
            val pinningBuilder = CertificatePinner.Builder()
            val allowedHosts = mutableSetOf<String>()

            // Configurations with null hosts are skipped; every pin listed for a host is
            // registered for it, and every pinned host name goes into allowedHosts.
            for (pinningConfiguration in pinningConfigurations) {
                if (pinningConfiguration.hosts != null) {
                    for ((host, pin) in pinningConfiguration.hosts) {
                        allowedHosts.add(host)
                        for (individualPin in pin) {
                            pinningBuilder.add(host, individualPin)
                        }
                    }
                }
            }
            // The pinner applies whether or not validateHostNames is set.
            clientBuilder.certificatePinner(pinningBuilder.build())
            if (validateHostNames) {
                // This replaces OkHttp's default verifier, so a host with no pins fails the TLS
                // handshake even when its certificate is valid.
                clientBuilder.hostnameVerifier { host, session ->
                    isHostAllowed(allowedHosts, host, session)
                }
            }
        }

        return clientBuilder.build()
    }

    /**
     * Needs both an exact string match of the host in the pinned set and a certificate that
     * OkHostnameVerifier accepts for that host.
     */
    private fun isHostAllowed(allowedHosts: Set<String>, host: String, session: SSLSession): Boolean {
        val hostname = host
        return hostname in allowedHosts && OkHostnameVerifier.verify(hostname, session)
    }

    private fun contentTypeName(contentType: ContentType): CharSequence {
        return contentType.rawValue
    }

    /**
     * A content type X with charset Y gives "X; charset=Y"; with no charset only X is returned.
     */
    fun formatContentType(contentType: ContentType, charset: Charset?): String {
        return if (charset != null) { "${contentType.rawValue}; charset=${charset.rawValue}" } else { contentType.rawValue }
    }

    /**
     * Always yields Success, even for 4xx and 5xx codes; the status is carried in HttpResponse.
     */
    fun toResult(
        httpRequest: HttpRequest,
        response: Response,
        responseData: ByteArray?,
        responseSource: Source?
    ): HttpResult<HttpResponse> {
        val responseCode = response.code
        val status = HttpStatus.fromStatusCode(responseCode)

        val headers = response.headers.toMultimap()

        // Only the first value of each header is kept, and a header with an empty value list maps
        // to the string "null". If two names resolve to the same Header, the later entry wins.
        val headerMap =
            headers.entries.associate { (key, value) ->
                Header.fromString(key) to (value.firstOrNull() ?: "null")
            }
        // The URI comes from the final response's request, so after followed redirects it is the
        // last URL, not the requested one.
        val uri = Uri.parse(response.request.url.toString())
        val httpResponse = HttpResponse(uri, status, headerMap.toMap(), responseData)
        return Success(httpResponse)
    }

    @Suppress("ComplexMethod")
    @Throws(IOException::class)
    fun buildRequest(httpRequest: HttpRequest): Request {
        val builder = Request.Builder()

        builder.addHeader(Header.accept.rawValue, joinContentTypes(httpRequest))
        if (httpRequest.keepAuthorizationHeaderOnRedirect) {
            // A blank Authorization value is treated as absent, so no marker is sent and nothing
            // is restored after a redirect.
            val authorizationValue = httpRequest.headers[Header.authorization]?.ifBlank { null }

            if (authorizationValue != null) {
                builder.addHeader(keepAuthorizationOnRedirectHeader.rawValue, authorizationValue)
            }
        }
        // The marker goes only on POST requests; for other methods the flag is ignored.
        if (httpRequest.keepPostMethodOnRedirect && httpRequest.method == Method.post) {
            builder.addHeader(keepPostOnRedirectHeader.rawValue, "KEEP-ME")
        }
        // The enum name is sent as is. SpecialNetworkInterceptor compares it with "NO_REDIRECTION"
        // and "FOLLOW_PROTOCOL_REDIRECTION".
        builder.addHeader(followRedirectHeader.rawValue, httpRequest.followRedirects.name)
        builder.addHeader(requestUuidHeader.rawValue, httpRequest.uuid.toString())
        builder.addHeader(Header.acceptCharset.rawValue, httpRequest.acceptedCharset.rawValue)

        // A leading slash is dropped so the endpoint is appended to the base URL path
        val endpoint = httpRequest.endpoint?.let { if (it.startsWith("/")) it.substring(1) else it }
        val url =
            if (!endpoint.isNullOrBlank()) {
                Uri.withAppendedPath(httpRequest.baseUrl, endpoint).toString()
            } else {
                httpRequest.baseUrl.toString()
            }

        // This may already add a Content-Type header for the request's own body.
        var body =
            createRequestBody(
                builder = builder,
                body = httpRequest.body,
                httpRequest = httpRequest
            )

        val parameters = httpRequest.parameters
        val parameterEncoding = httpRequest.parameterEncoding

        if (!parameters.isNullOrEmpty()) {
            when {
                // Form encoding replaces any body built above with the form fields; null values
                // are sent as empty strings.
                parameterEncoding == ParameterEncoding.URL_FORM -> {
                    builder.addHeader(
                        Header.contentType.rawValue,
                        formatContentType(ContentType.applicationFormUrlencoded, Charset.utf8)
                    )
                    val formBody = FormBody.Builder()
                    parameters.forEach {
                        val field = it.field
                        val value = it.value ?: ""
                        formBody.add(field, value)
                    }
                    body = formBody.build()
                    builder.url(url)
                }
                parameterEncoding == ParameterEncoding.URL -> {
                    // URL encoding appends the query string and keeps the body built above.
                    builder.url(url + httpRequest.queryString)
                }
            }
        } else {
            builder.url(url)
        }

        // The request method is set through the builder call that matches it
        when (httpRequest.method) {
            // Content-Length is taken from the final body, so a request with no body and no
            // parameters sends "0".
            Method.post -> {
                builder.post(body)
                builder.addHeader(Header.contentLength.rawValue, body.contentLength().toString())
            }
            Method.put -> {
                builder.put(body)
                builder.addHeader(Header.contentLength.rawValue, body.contentLength().toString())
            }
            Method.patch -> {
                builder.patch(body)
                builder.addHeader(Header.contentLength.rawValue, body.contentLength().toString())
            }
            Method.delete -> {
                builder.delete(body)
                builder.addHeader(Header.contentLength.rawValue, body.contentLength().toString())
            }
            // Only post, put, patch and delete use the body built above; OPTIONS, CONNECT and
            // TRACE are sent with no body.
            Method.options -> builder.method(Method.options.rawValue, null)
            Method.connect -> builder.method(Method.connect.rawValue, null)
            Method.trace -> builder.method(Method.trace.rawValue, null)
            Method.head -> builder.head()
            Method.get -> builder.get()
            else -> Unit
        }
        // Removing before adding leaves exactly one value per caller header name.
        httpRequest.headers.entries.forEach {
            builder.removeHeader(it.key.rawValue)
            builder.addHeader(it.key.rawValue, it.value)
        }
        return builder.build()
    }

    /**
     * The caller's Content-Type header is preferred over the one formatted from the body. The
     * chosen value is both added as a header and parsed as the body's media type.
     */
    fun createRequestBody(
        builder: Request.Builder,
        body: HttpRequestBody?,
        httpRequest: HttpRequest
    ): RequestBody {
        val outBody =
            if (body == null) {
                null
            } else {
                val headers = httpRequest.headers
                val formattedContentType =
                    headers[Header.contentType]
                        ?: formatContentType(body.contentType, body.charset)
                builder.addHeader(Header.contentType.rawValue, formattedContentType)

                body.bytes.toRequestBody(formattedContentType.toMediaTypeOrNull())
            }

        if (outBody == null)
            // With no body, an empty body without a media type is returned, so post, put, patch
            // and delete always get a non-null body.
            return ByteArray(0).toRequestBody(null) // Cannot return null, so create empty body
        return checkNotNull(outBody)
    }

    /**
     * The default separator is ", ", so two types give "a, b"; an empty list gives an empty Accept
     * value.
     */
    fun joinContentTypes(httpRequest: HttpRequest): String =
        httpRequest.acceptedContentTypes.joinToString { contentTypeName(it) }
}
