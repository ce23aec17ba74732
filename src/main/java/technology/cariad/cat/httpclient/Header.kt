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

        fun getAccept(): Header = ACCEPT

        val ACCEPT_CHARSET: Header = Header("Accept-Charset")

        fun getAcceptCharset(): Header = ACCEPT_CHARSET

        val ACCEPT_ENCODING: Header = Header("Accept-Encoding")

        fun getAcceptEncoding(): Header = ACCEPT_ENCODING

        val ACCEPT_LANGUAGE: Header = Header("Accept-Language")

        fun getAcceptLanguage(): Header = ACCEPT_LANGUAGE

        val AUTHORIZATION: Header = Header("Authorization")

        fun getAuthorization(): Header = AUTHORIZATION

        val CONTENT_LENGTH: Header = Header("Content-Length")

        fun getContentLength(): Header = CONTENT_LENGTH

        val CONTENT_TYPE: Header = Header("Content-Type")

        fun getContentType(): Header = CONTENT_TYPE

        val CONTENT_DISPOSITION: Header = Header("Content-Disposition")

        fun getContentDisposition(): Header = CONTENT_DISPOSITION

        val CONTENT_TRANSFER_ENCODING: Header = Header("Content-Transfer-Encoding")

        fun getContentTransferEncoding(): Header = CONTENT_TRANSFER_ENCODING

        val USER_AGENT: Header = Header("User-Agent")

        fun getUserAgent(): Header = USER_AGENT

        val IF_NONE_MATCH: Header = Header("If-None-Match")

        fun getIfNoneMatch(): Header = IF_NONE_MATCH

        val E_TAG: Header = Header("ETag")

        fun getEtag(): Header = E_TAG

        val LOCATION: Header = Header("Location")

        fun getLocation(): Header = LOCATION

        val DATE: Header = Header("Date")

        fun getDate(): Header = DATE

        /**
         * Resolving the string into a Header is left entirely to findHeader. This method only
         * forwards the argument.
         */
        fun fromString( header: String): Header = findHeader(header)
    }

}
