/*
 * How a request treats redirects: follow them, follow them even where they change the protocol
 * (HTTPS to HTTP), or not follow them at all. The name travels to the OkHttp interceptor in a
 * header.
 */
package technology.cariad.cat.httpclient

enum class RedirectConfiguration {
    FOLLOW_REDIRECTION,
    FOLLOW_PROTOCOL_REDIRECTION,
    NO_REDIRECTION
}
