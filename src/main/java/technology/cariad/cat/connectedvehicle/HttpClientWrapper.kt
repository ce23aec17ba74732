/*
 * Wraps the HTTP client in a sealed type whose only variant is Ktor.
 */
package technology.cariad.cat.connectedvehicle

import io.ktor.client.HttpClient

sealed class HttpClientWrapper {
    class Ktor(val httpClient: HttpClient): HttpClientWrapper()
}
