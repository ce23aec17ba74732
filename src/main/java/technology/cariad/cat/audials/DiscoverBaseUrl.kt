/*
 * Builds an HTTPS base URL from the first server host listed in a discovery response body.
 */
package technology.cariad.cat.audials

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Url
import technology.cariad.cat.audials.body.DiscoveryResponseBody

internal suspend fun discoverBaseUrl(response: HttpResponse): Url {
    val body = response.call.body<DiscoveryResponseBody>()
    // first() throws if the server list is empty.
    return Url("https://${body.server.first()}")
}
