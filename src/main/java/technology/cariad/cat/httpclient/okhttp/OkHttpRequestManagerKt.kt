/*
 * Provides the module's logging name, the workaround and request-id header constants, and Response
 * helpers that read the Content-Length of the network response.
 */
@file:JvmName("OkHttpRequestManagerKt")

package technology.cariad.cat.httpclient.okhttp

import okhttp3.Response

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.logger.L

internal val keepAuthorizationOnRedirectHeader = Header("X-Keep-Authorization-On-Redirect-Workaround")

internal val keepPostOnRedirectHeader = Header("X-Keep-Post-On-Redirect-Workaround")

internal val followRedirectHeader = Header("X-Follow-Redirect-Workaround")

internal val followStatusHeader = Header("X-Follow-Status-Workaround")

internal val requestUuidHeader = Header("X-RequestUuid")

internal val moduleName = L.ModuleName("HTTPClient-okHttp")

/** Content length announced by the network response, or null if unknown. */
internal fun Response.contentLength(): Long? =
    networkResponse?.headers?.get(Header.contentLength.rawValue)?.toLongOrNull()

/**
 * True only for a known length below 1, such as 0. An unknown length gives false, so callers still
 * read the body.
 */
internal fun Response.hasZeroOrLessBodySize(): Boolean {
    val contentLength = contentLength()
    return contentLength != null && contentLength < 1L
}
