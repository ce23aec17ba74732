/*
 * Reads a new Session by deserializing the entire HTTP response body with Ktor's body().
 */
package technology.cariad.cat.audials

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import technology.cariad.cat.audials.models.Session

internal suspend fun newSession(response: HttpResponse): Session {
    return response.call.body<Session>()
}
