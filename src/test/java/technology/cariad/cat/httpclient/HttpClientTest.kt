/*
 * Tests of HttpClient against a local server on 127.0.0.1: a built request goes out with its token,
 * parameters and body and its answer is parsed; an unexpected status becomes the request's mapped
 * error or an UnrecognizedResponse; a timeout becomes a Network error. A sign-in token's base64url
 * payload is parsed.
 */
package technology.cariad.cat.httpclient

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.httpclient.jwt.JsonWebToken
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private class TestError(val httpError: HttpError?, val payload: JsonServerError? = null) : ConnectorError

    private class AnswerRequest(
        private val base: Uri,
        private val endpoint: String,
        override val authorizationProvider: AuthorizationProvider,
    ) : Request<String, JsonServerError, TestError>, Authorized {
        override val errorClass: Class<*> = TestError::class.java
        override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest =
            HttpRequest.Builder(Method.post, base, endpoint)
                .addParameter("q", "1")
                .putHeaders(headers.mapKeys { Header.fromString(it.key) })
                .setJsonObjectBody(JSONObject().put("a", 1))
                .build()
        override fun parseResponse(httpResponse: HttpResponse): String = httpResponse.jsonObject.getString("answer")
        override fun parsePayload(httpResponse: HttpResponse) = JsonServerError(httpResponse)
        override fun mapErrorPayload(errorPayloadType: JsonServerError): TestError? =
            if (errorPayloadType.jsonObject.has("code")) TestError(null, errorPayloadType) else null
        override fun toConnectorError(httpError: HttpError) = TestError(httpError)
    }

    private val token = object : AuthorizationProvider {
        override fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit) =
            completion(AuthorizationProviderResult.Authorized(Authorization.Headers(mapOf("Authorization" to "Bearer t"))))
    }

    private val seen = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Authorization")} $body"
            val (status, answer) = when (exchange.requestURI.path) {
                "/ok" -> 200 to """{"answer":"42"}"""
                "/mapped" -> 409 to """{"code":"conflict"}"""
                "/slow" -> { Thread.sleep(6000); 200 to "{}" }
                else -> 404 to """{"other":true}"""
            }
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = Uri.parse("http://127.0.0.1:${server.address.port}")
    private val client = HttpClient(
        OkHttpRequestManager(OkHttpClient.Builder().readTimeout(3, TimeUnit.SECONDS).build())
    )

    @After
    fun stop() {
        client.stop()
        server.stop(0)
    }

    private fun send(endpoint: String) = runBlocking { client.performRequest(AnswerRequest(base, endpoint, token)) }

    @Test
    fun sendsTheBuiltRequestWithTheTokenAndParsesTheAnswer() {
        val result = send("/ok")
        assertEquals("42", (result as Success).result)
        assertEquals("POST /ok?q=1 Bearer t {\"a\":1}", seen.single())
    }

    @Test
    fun anUnexpectedStatusGivesTheMappedPayloadOrAnUnrecognizedResponse() {
        val mapped = (send("/mapped") as Failure).error
        assertEquals(HttpStatus.conflict, mapped.payload!!.httpStatus)

        val unmapped = (send("/missing") as Failure).error
        assertTrue(unmapped.httpError is HttpError.UnrecognizedResponse)
        assertEquals(HttpStatus.notFound, unmapped.httpError!!.context.getHttpResponseStatusCode())
    }

    @Test
    fun aTimeoutBecomesANetworkError() {
        val error = (send("/slow") as Failure).error
        assertTrue(error.httpError is HttpError.Network)
    }

    @Test
    fun aTokenWhosePayloadHasANonAsciiNameIsParsed() {
        // {"name":"Zoë"} in base64url: "eyJuYW1lIjoiWm_DqyJ9", with a '_'
        val jwt = JsonWebToken.parse("e30.eyJuYW1lIjoiWm_DqyJ9.sig")
        assertTrue("$jwt", jwt is Success)
        assertEquals("Zoë", (jwt as Success).result.payload.getString("name"))
    }
}
