/*
 * Tests of the Ktor helpers on a MockEngine: the idk auth plugin adds the token and sendCatRequest
 * gives the parsed answer, or a CatKtorException whose context names the status and the request.
 */
package technology.cariad.cat.ktor

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import technology.cariad.cat.ktor.request.CatKtorException
import technology.cariad.cat.ktor.request.responseStatusCodeKey
import technology.cariad.cat.ktor.request.sendCatRequest
import technology.cariad.cat.ktor.request.setUniqueRequestIdentifier
import technology.cariad.cat.ktor.request.uniqueRequestIdentifierKey
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

class KtorRequestTest {
    private val client = HttpClient(MockEngine { request ->
        val status = if (request.url.encodedPath == "/ok") HttpStatusCode.OK else HttpStatusCode.NotFound
        respond(request.headers[HttpHeaders.Authorization] ?: "none", status)
    }) {
        expectSuccess = true
        install(Auth) { idk { tokenProvider = { "Bearer t" } } }
    }

    private fun send(path: String) = runBlocking {
        client.sendCatRequest(typeInfo<String>(), {
            url("http://127.0.0.1$path")
            setUniqueRequestIdentifier("test.request")
        }) { it.bodyAsText() }
    }

    @Test
    fun aRequestCarriesTheTokenAndGivesItsParsedAnswer() {
        assertEquals("Bearer t", send("/ok").getOrThrow())
    }

    @Test
    fun aFailedStatusGivesAnErrorWithTheRequestAndResponseContext() {
        val error = send("/missing").exceptionOrNull() as CatKtorException
        assertEquals("404", error.context[ContextualizedErrorContextKey.responseStatusCodeKey()])
        assertEquals("test.request", error.context[ContextualizedErrorContextKey.uniqueRequestIdentifierKey()])
    }
}
