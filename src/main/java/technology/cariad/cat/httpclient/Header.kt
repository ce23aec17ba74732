/*
 * Wraps an HTTP header name and compares names without regard to case, following HTTP's rule for
 * header field names. Hashing lower-cases the name with Locale.US, so equal headers land in the
 * same hash bucket and can be used as map keys. Constants cover common request and response
 * headers, and fromString turns a raw name into a Header.
 */
package technology.cariad.cat.httpclient

import java.util.Locale

/**
 * Helper struct for commonly used header fields.
 *
 * Strings are case-insensitive.
 */
class Header(val rawValue: String) {

    /**
     * Checks identity first, then the type, then compares names ignoring case, so
     * Header("content-type") equals CONTENT_TYPE.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Header) return false
        return rawValue.equals(other.rawValue, ignoreCase = true)
    }

    // Lower-cased so that it stays consistent with the case-insensitive equals.
    override fun hashCode(): Int = rawValue.lowercase(Locale.US).hashCode()

    /**
     * Prints the name with the casing it was created with, so two equal headers can print
     * differently.
     */
    override fun toString(): String = "Header(rawValue=$rawValue)"

    /**
     * Each getter returns the same instance as its constant, so code using either form gets
     * identical objects.
     */
    companion object {
        val ACCEPT: Header = Header("Accept")

        val accept: Header get() = ACCEPT

        val ACCEPT_CHARSET: Header = Header("Accept-Charset")

        val acceptCharset: Header get() = ACCEPT_CHARSET

        val ACCEPT_ENCODING: Header = Header("Accept-Encoding")

        val acceptEncoding: Header get() = ACCEPT_ENCODING

        val ACCEPT_LANGUAGE: Header = Header("Accept-Language")

        val acceptLanguage: Header get() = ACCEPT_LANGUAGE

        val AUTHORIZATION: Header = Header("Authorization")

        val authorization: Header get() = AUTHORIZATION

        val CONTENT_LENGTH: Header = Header("Content-Length")

        val contentLength: Header get() = CONTENT_LENGTH

        val CONTENT_TYPE: Header = Header("Content-Type")

        val contentType: Header get() = CONTENT_TYPE

        val CONTENT_DISPOSITION: Header = Header("Content-Disposition")

        val contentDisposition: Header get() = CONTENT_DISPOSITION

        val CONTENT_TRANSFER_ENCODING: Header = Header("Content-Transfer-Encoding")

        val contentTransferEncoding: Header get() = CONTENT_TRANSFER_ENCODING

        val USER_AGENT: Header = Header("User-Agent")

        val userAgent: Header get() = USER_AGENT

        val IF_NONE_MATCH: Header = Header("If-None-Match")

        val ifNoneMatch: Header get() = IF_NONE_MATCH

        val E_TAG: Header = Header("ETag")

        val etag: Header get() = E_TAG

        val LOCATION: Header = Header("Location")

        val location: Header get() = LOCATION

        val DATE: Header = Header("Date")

        val date: Header get() = DATE

        /**
         * Resolving the string into a Header is left entirely to findHeader. This method only
         * forwards the argument.
         */
        fun fromString( header: String): Header = header.findHeader()
    }

}
