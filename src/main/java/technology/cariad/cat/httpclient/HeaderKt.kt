/*
 * Resolves a header name to one of the predefined Header constants by comparing
 * case-insensitively, so callers get the shared constant whenever the name is a known one.
 */
package technology.cariad.cat.httpclient

import java.util.Locale

/**
 * Lowercases with Locale.US on both sides, so locale rules such as the Turkish dotless i cannot
 * break a match. A name with no match, for example "X-Custom", becomes Header("X-Custom") with its
 * original casing kept.
 */
fun String.findHeader(): Header = when (lowercase(locale = Locale.US)) {
    Header.accept.rawValue.lowercase(locale = Locale.US) -> Header.accept
    Header.acceptCharset.rawValue.lowercase(locale = Locale.US) -> Header.acceptCharset
    Header.acceptEncoding.rawValue.lowercase(locale = Locale.US) -> Header.acceptEncoding
    Header.acceptLanguage.rawValue.lowercase(locale = Locale.US) -> Header.acceptLanguage
    Header.authorization.rawValue.lowercase(locale = Locale.US) -> Header.authorization
    Header.contentLength.rawValue.lowercase(locale = Locale.US) -> Header.contentLength
    Header.contentType.rawValue.lowercase(locale = Locale.US) -> Header.contentType
    Header.contentDisposition.rawValue.lowercase(locale = Locale.US) -> Header.contentDisposition
    Header.contentTransferEncoding.rawValue.lowercase(locale = Locale.US) -> Header.contentTransferEncoding
    Header.userAgent.rawValue.lowercase(locale = Locale.US) -> Header.userAgent
    Header.ifNoneMatch.rawValue.lowercase(locale = Locale.US) -> Header.ifNoneMatch
    Header.etag.rawValue.lowercase(locale = Locale.US) -> Header.etag
    Header.location.rawValue.lowercase(locale = Locale.US) -> Header.location
    Header.date.rawValue.lowercase(locale = Locale.US) -> Header.date
    else -> Header(this)
}
