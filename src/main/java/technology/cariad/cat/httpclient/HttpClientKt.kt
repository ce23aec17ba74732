/*
 * Helpers the HTTP client uses around a request: turning an HttpRequest into a multi-line curl
 * command, rendering a response as log lines, and checking a response's content type, charset and
 * source before it is accepted. performRequest turns the callback-based execute into a suspend
 * call by resuming the coroutine with whatever result the handler delivers.
 * performEmptyResultRequest and performRequestWithCallback are thin adapters over the same
 * execute. validateResponseFormat depends on acceptsContentType and describeResponse depends on
 * appendResponseLog, so changing either helper changes the error rules or the log output.
 */
package technology.cariad.cat.httpclient

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.extensions.toHexDump
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

internal val moduleName = L.ModuleName("HTTPClient")

/**
 * When logging is on, the body is decoded with the platform default charset, split on the system
 * line separator and rejoined with each line trimmed, so a pretty-printed body becomes a single
 * line. When logging is off, only the byte count is added, and a null body counts as 0 bytes.
 */
internal fun MutableList<String>.appendResponseLog(
    responseData: ByteArray?,
    logResponseData: Boolean,
) {
    if (logResponseData) {
        if (responseData != null) {
            add("")
            add(String(responseData).split(System.lineSeparator()).joinToString("") { it.trim() })
        } else {
            add("No body")
        }
    } else {
        add("")
        add("${responseData?.size ?: 0} bytes of body")
    }
}

/**
 * With a charset, the result is the content type's raw value followed by "; charset=" and the
 * charset's raw value; without one, it is the raw content type alone.
 */
internal fun contentTypeHeader(contentType: ContentType, charset: Charset?): String {
    return if (charset != null) "${contentType.rawValue}; charset=${charset.rawValue}" else contentType.rawValue
}

internal fun describeResponse(
    response: HttpResponse,
    responseData: ByteArray?,
    logResponseData: Boolean,
    requestMethod: Method
): String {
    // The first line holds the status code, method and URL, and each header then follows as a
    // curl-style -H line; a header whose lookup returns null is skipped.
    val lines = mutableListOf("${response.status.statusCode} - ${requestMethod.rawValue} ${response.url}")
    val responseHeaders = response.headers
    responseHeaders.keys.forEach { header ->
        responseHeaders[header]?.let { value ->
            lines.add("-H '${header.rawValue}: $value'")
        }
    }
    lines.appendResponseLog(responseData, logResponseData)
    return lines.joinToString(System.lineSeparator())
}

/**
 * An empty accepted list accepts anything, even a missing content type. Otherwise a type matches
 * when an accepted raw value contains it, ignoring case, so a substring is enough, and a null type
 * is rejected.
 */
internal fun acceptsContentType(httpRequest: HttpRequest, contentType: String?): Boolean {
    return if (httpRequest.acceptedContentTypes.isEmpty()) {
        true
    } else if (contentType != null) {
        httpRequest.acceptedContentTypes.firstOrNull {
            it.rawValue.contains(
                contentType,
                ignoreCase = true
            )
        } != null
    } else {
        false
    }
}

/**
 * Returns null on success and the ConnectorError on Failure; any success value is discarded.
 */
internal suspend fun <ErrorType : ConnectorError> HttpClient.performEmptyResultRequest(request: Request<*, *, ErrorType>): ErrorType? {
    val result = performRequest(request)
    return (result as? Failure<*, ErrorType>)?.error
}

internal fun HttpClient.performRequestWithCallback(
    request: Request<*, *, *>,
    completionHandler: CompletionHandler?,
    completion: (Result<Any, ConnectorError>) -> Unit
) {
    execute(request = request,
        completionHandler = completionHandler,
        resultHandler = { @Suppress("UNCHECKED_CAST") completion(it as Result<Any, ConnectorError>) })
}

/**
 * The continuation is resumed from the result handler, so execute must invoke that handler exactly
 * once; resuming a continuation twice throws.
 */
internal suspend fun <ResultType, ErrorType : ConnectorError> HttpClient.performRequest(
    request: Request<ResultType, *, ErrorType>
): Result<ResultType, ErrorType> =
    suspendCoroutine { machine ->
        execute(request = request,
            completionHandler = WorkerHandler,
            resultHandler = { result -> @Suppress("UNCHECKED_CAST") machine.resume(result as Result<ResultType, ErrorType>) })
    }

@ExperimentalUnsignedTypes
internal fun toCurlCommand(request: HttpRequest): String {
    val components = mutableListOf("curl -X ${request.method.rawValue} '${request.url}'")
    // -i includes the response headers in curl's output, and -L is added unless redirection is
    // disabled.
    components.add("-i ${if (request.followRedirects != RedirectConfiguration.NO_REDIRECTION) "-L " else ""}--compressed")

    // The map is filled in a fixed order: Accept and Accept-Charset first, then a computed
    // Content-Type, then the request's own headers, which are put last so they override anything
    // computed. With URL_FORM parameters, the form content type replaces the body's.
    val headers = mutableMapOf<Header, String>()
    headers[Header.accept] = request.acceptedContentTypes.joinToString { it.rawValue }
    headers[Header.acceptCharset] = request.acceptedCharset.rawValue

    val body = request.body
    if (body != null) {
        headers[Header.contentType] =
            request.headers[Header.contentType] ?: contentTypeHeader(body.contentType, body.charset)
    }
    val additionalParameters = request.parameters
    val parameterEncoding = request.parameterEncoding
    if (!additionalParameters.isNullOrEmpty() && parameterEncoding == ParameterEncoding.URL_FORM) {
        headers[Header.contentType] =
            contentTypeHeader(ContentType.applicationFormUrlencoded, Charset.utf8)
    }
    headers.putAll(request.headers)

    headers.keys.forEach { header ->
        headers[header]?.let { value ->
            components.add("-H '${header.rawValue}: $value'")
        }
    }

    if (request.parameterEncoding == ParameterEncoding.URL_FORM) {
        if (!additionalParameters.isNullOrEmpty()) {
            // Each parameter becomes field=value, but blank parts are dropped before joining, so a
            // parameter with a null value renders as the bare field name without "=". Single
            // quotes are escaped as '\'' so they survive inside the shell's single-quoted
            // argument.
            val fields = additionalParameters.map { parameter ->
                listOf(parameter.field, parameter.value ?: "").filter { it.isNotBlank() }.joinToString("=")
            }
            components.add("-d '${fields.joinToString("&") { it.replace("'", "'\\''") }}'")
        }
    } else {
        val data = request.body
        if (data != null) {
            val charset = data.charset
            // UTF-8 bodies are printed as text, bodies in any other declared charset are shown as
            // a hex dump in angle brackets, and bodies with no charset are decoded with the
            // platform default.
            val str = if (charset != null) {
                if (charset == Charset.utf8) {
                    String(data.bytes, charset = charset.toJavaCharset())
                } else {
                    "<${data.bytes.toHexDump()}>"
                }
            } else {
                String(data.bytes)
            }
            components.add("-d '${str.replace("'", "'\\''")}'")
        }
    }

    // Joining with a backslash, line separator and tab lets the command be pasted into a shell as
    // continued lines.
    return components.joinToString(" \\${System.lineSeparator()}\t")
}

internal fun validateResponseFormat(request: HttpRequest, response: HttpResponse): HttpError? {
    // Only non-empty bodies are checked, so an empty or missing body always passes. The content
    // type is checked first, then the charset; the charset is checked only when the response
    // declares one and the request does not accept any charset, and it must be a case-insensitive
    // substring of the accepted raw value.
    if (response.data?.isNotEmpty() == true) {
        val contentTypeAndCharset = response.contentTypeAndCharset
        val contentType = contentTypeAndCharset?.first
        if (!acceptsContentType(request, contentType)) {
            return HttpError.InvalidResponse(
                "Invalid Content-Type: '$contentType' vs Accepted: '${
                    request.acceptedContentTypes.joinToString {
                        it.rawValue
                    }
                }'")
        }
        val acceptedCharset = request.acceptedCharset
        val charset = contentTypeAndCharset?.second
        if (charset != null && acceptedCharset != Charset.any) {
            val acceptedCharsetRawValue = acceptedCharset.rawValue
            if (!acceptedCharsetRawValue.contains(
                    charset,
                    ignoreCase = true,
                )) {
                return HttpError.InvalidResponse("Invalid Content-Type-Encoding: '$charset' vs Accepted: '$acceptedCharsetRawValue'")
            }
        }
    }

    return null
}

internal fun checkResponseSource(response: HttpResponse): HttpError? {
    // Fails only for a SourceHttpResponse without a source; every other response passes.
    return if (response is SourceHttpResponse && response.source == null) {
        HttpError.ResponseDeserialization("'responseSource' was expected but not available.")
    } else {
        null
    }
}
