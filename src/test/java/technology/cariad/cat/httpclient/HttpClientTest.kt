/*
 * Tests of HttpClient against a local server on 127.0.0.1: a built request goes out with its token,
 * parameters and body and its answer is parsed; an unexpected status becomes the request's mapped
 * error or an UnrecognizedResponse; a timeout becomes a Network error. A sign-in token's base64url
 * payload is parsed. With pinned hosts and host-name validation, a certificate must also name the
 * host asked for.
 */
package technology.cariad.cat.httpclient

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.httpclient.jwt.JsonWebToken
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.httpclient.okhttp.OkHttpUtil
import technology.cariad.cat.httpclient.okhttp.PinningConfiguration
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    /**
     * Holds either the HttpError that the client passes to toConnectorError or a mapped payload,
     * so a test can tell which path produced the failure.
     */
    private class TestError(val httpError: HttpError?, val payload: JsonServerError? = null) : ConnectorError

    /**
     * A POST to base plus endpoint with parameter q=1 and JSON body {"a":1}, carrying the headers
     * it is handed, which include the provider's Authorization.
     */
    private class AnswerRequest(
        private val base: Uri,
        private val endpoint: String,
        override val authorizationProvider: AuthorizationProvider,
    ) : Request<String, JsonServerError, TestError>, Authorized {
        override val errorClass: Class<*> = TestError::class.java
        /**
         * Header names pass through Header.fromString before they are put on the request.
         */
        override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest =
            HttpRequest.Builder(Method.post, base, endpoint)
                .addParameter("q", "1")
                .putHeaders(headers.mapKeys { Header.fromString(it.key) })
                .setJsonObjectBody(JSONObject().put("a", 1))
                .build()
        override fun parseResponse(httpResponse: HttpResponse): String = httpResponse.jsonObject.getString("answer")
        override fun parsePayload(httpResponse: HttpResponse) = JsonServerError(httpResponse)
        /**
         * Maps a payload only when it has a code field: the /mapped body does, so it becomes a
         * mapped TestError, while the /missing body does not and ends as an UnrecognizedResponse
         * through toConnectorError.
         */
        override fun mapErrorPayload(errorPayloadType: JsonServerError): TestError? =
            if (errorPayloadType.jsonObject.has("code")) TestError(null, errorPayloadType) else null
        override fun toConnectorError(httpError: HttpError) = TestError(httpError)
    }

    /**
     * Completes at once with a fixed Bearer header.
     */
    private val token = object : AuthorizationProvider {
        override fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit) =
            completion(AuthorizationProviderResult.Authorized(Authorization.Headers(mapOf("Authorization" to "Bearer t"))))
    }

    private val seen = mutableListOf<String>()
    /**
     * Records each request as one line made of its method, URI with query, Authorization header
     * and body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Authorization")} $body"
            // /slow sleeps six seconds, longer than the client's three-second read timeout.
            val (status, answer) = when (exchange.requestURI.path) {
                "/ok" -> 200 to """{"answer":"42"}"""
                "/mapped" -> 409 to """{"code":"conflict"}"""
                "/slow" -> { Thread.sleep(6000); 200 to "{}" }
                else -> 404 to """{"other":true}"""
            }
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            val bytes = answer.toByteArray()
            // Sends the exact body length, so the response is not chunked.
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

    /**
     * performRequest suspends; runBlocking makes each test's call synchronous.
     */
    private fun send(endpoint: String) = runBlocking { client.performRequest(AnswerRequest(base, endpoint, token)) }

    @Test
    fun sendsTheBuiltRequestWithTheTokenAndParsesTheAnswer() {
        val result = send("/ok")
        assertEquals("42", (result as Success).result)
        // seen.single also checks that exactly one request went out.
        assertEquals("POST /ok?q=1 Bearer t {\"a\":1}", seen.single())
    }

    @Test
    fun anUnexpectedStatusGivesTheMappedPayloadOrAnUnrecognizedResponse() {
        val mapped = (send("/mapped") as Failure).error
        // The mapped error keeps the 409 status as HttpStatus.conflict.
        assertEquals(HttpStatus.conflict, mapped.payload!!.httpStatus)

        val unmapped = (send("/missing") as Failure).error
        assertTrue(unmapped.httpError is HttpError.UnrecognizedResponse)
        // The unmapped error carries the response context, so the 404 status can still be read
        // from it.
        assertEquals(HttpStatus.notFound, unmapped.httpError!!.context.getHttpResponseStatusCode())
    }

    @Test
    fun aTimeoutBecomesANetworkError() {
        val error = (send("/slow") as Failure).error
        // No answer within the three-second read timeout makes the read fail, and the client
        // reports that as Network.
        assertTrue(error.httpError is HttpError.Network)
    }

    @Test
    fun aTokenWhosePayloadHasANonAsciiNameIsParsed() {
        // {"name":"Zoë"} in base64url: "eyJuYW1lIjoiWm_DqyJ9", with a '_'
        val jwt = JsonWebToken.parse("e30.eyJuYW1lIjoiWm_DqyJ9.sig")
        // The message shows the result itself when parsing does not succeed.
        assertTrue("$jwt", jwt is Success)
        assertEquals("Zoë", (jwt as Success).result.payload.getString("name"))
    }

    @Test
    fun withHostNameValidationACertificateMustNameTheRequestedPinnedHost() {
        // Both hosts are pinned with the same list, so only the name in the certificate tells them
        // apart.
        val pins = listOf("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
        val pinned = OkHttpUtil.buildClient(
            RuntimeEnvironment.getApplication(),
            pinningConfigurations = listOf(PinningConfiguration(mapOf("allowed.example" to pins, "other.example" to pins))),
            validateHostNames = true,
        )
        // A self-signed certificate whose only name is other.example.
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(
            """
            -----BEGIN CERTIFICATE-----
            MIIBoTCCAUegAwIBAgIUer54bCc/4NcZA4unoRo5wuQwv7AwCgYIKoZIzj0EAwIw
            GDEWMBQGA1UEAwwNb3RoZXIuZXhhbXBsZTAgFw0yNjEyMTkxNzA0MjFaGA8yMTI2
            MTEyNTE3MDQyMVowGDEWMBQGA1UEAwwNb3RoZXIuZXhhbXBsZTBZMBMGByqGSM49
            AgEGCCqGSM49AwEHA0IABL5NHIga+UH3nQfxno0zhf3fLfielp0ZhdVsugbuB+eC
            odISo9D0sY/kujFHSTvhjvtmHXPFEwpkAJzZ7TwdlyGjbTBrMB0GA1UdDgQWBBRi
            IUi6jbBNAyewE6FCCjqjlwtY6jAfBgNVHSMEGDAWgBRiIUi6jbBNAyewE6FCCjqj
            lwtY6jAPBgNVHRMBAf8EBTADAQH/MBgGA1UdEQQRMA+CDW90aGVyLmV4YW1wbGUw
            CgYIKoZIzj0EAwIDSAAwRQIhAJ988gl5BxKzDIQ87KAbqNSAG36qEogh/EkZYNhD
            PjaSAiAIDxxL8xEAkdvv2wu6djF7pbLqNOYlKHwjHye0e8B2HQ==
            -----END CERTIFICATE-----
            """.trimIndent().byteInputStream()
        )
        // A proxy SSLSession answers getPeerCertificates with the certificate and returns null for
        // every other method, which is all this host name check reads.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, method, _ ->
            if (method.name == "getPeerCertificates") arrayOf<Certificate>(certificate) else null
        } as SSLSession

        // Verification passes for the name that the certificate carries and fails for the other
        // pinned host.
        assertTrue(pinned.hostnameVerifier.verify("other.example", session))
        assertFalse(pinned.hostnameVerifier.verify("allowed.example", session))
    }
}
