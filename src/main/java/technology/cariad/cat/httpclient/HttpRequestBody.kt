/*
 * Supplies a request body's raw bytes plus their charset and content type.
 */
package technology.cariad.cat.httpclient

/**
 * The body of an http request
 */
interface HttpRequestBody {

    val bytes: ByteArray
    val charset: Charset
    val contentType: ContentType
}
