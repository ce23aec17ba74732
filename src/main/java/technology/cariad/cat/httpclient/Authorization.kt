/*
 * The possible authorizations for a request: none, or a map of header names to values.
 */
package technology.cariad.cat.httpclient

sealed class Authorization {

    object None : Authorization()

    class Headers(val headers: Map<String, String>) : Authorization()
}
