/*
 * ResponseException subclass with a protected constructor. Its message is a settable property that
 * starts as null.
 */
package technology.cariad.cat.ktor.request

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse

class UnexpectedHttpStatusException protected constructor(
    response: HttpResponse,
    cachedResponseText: String
) : ResponseException(response, cachedResponseText) {
    override var message: String? = null
}
