/*
 * Tests of the identity kit against a local stand-in of the identity provider: PKCE login URL, login
 * from the redirect's code, user info, token refresh, password reset and revocation, a token request
 * carrying its integrity headers, and a rejected refresh that ends the session.
 */
package technology.cariad.cat.idk

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.idk.passwordreset.resetPassword
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.idk.token.TokenRequest
import technology.cariad.cat.idk.token.revokeStoredToken
import technology.cariad.cat.idk.webauth.completeLogin
import technology.cariad.cat.idk.webauth.createLoginWebAuth
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class IdentityKitTest {
    private val calls = mutableListOf<String>()
    private var refreshRejected = false
    private var expiredTokenCalls = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val base = "http://127.0.0.1:${address.port}"
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val path = exchange.requestURI.path
            calls += listOfNotNull(path, form["grant_type"], form["code_verifier"]?.let { "verifier" }, exchange.requestHeaders.getFirst("Authorization")).joinToString(" ")
            val body = when (path) {
                "/.well-known/openid-configuration" -> """{"issuer":"$base/","authorization_endpoint":"$base/authorize",
                    "token_endpoint":"$base/token","userinfo_endpoint":"$base/userinfo","revocation_endpoint":"$base/revoke",
                    "jwks_uri":"$base/jwks","response_types_supported":["code"],"subject_types_supported":["public"],
                    "id_token_signing_alg_values_supported":["RS256"],"code_challenge_methods_supported":["S256"]}"""
                "/token" -> if (refreshRejected && form["grant_type"] == "refresh_token") """{"error":"invalid_grant"}"""
                else if (form["grant_type"] == "authorization_code" && form["code"] == "abc")
                    """{"access_token":"at1","expires_in":3600,"refresh_token":"rt1","id_token":"idt1"}"""
                else """{"access_token":"at2","expires_in":3600,"refresh_token":"rt2","id_token":"idt2"}"""
                "/userinfo" -> """{"sub":"user-1","email":"a@b.c"}"""
                else -> "{}"
            }
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body.contains("invalid_grant")) 400 else 200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }

    private fun connector() = IdentityKit.Connector(
        context = RuntimeEnvironment.getApplication(),
        httpClient = HttpClient(OkHttpRequestManager(OkHttpClient())),
        openIDConfigurationURL = Uri.parse("http://127.0.0.1:${server.address.port}/.well-known/openid-configuration"),
        bffUrl = Uri.parse("http://127.0.0.1:${server.address.port}/"),
        configuration = IdentityKit.Configuration.Direct("secret"),
        clientId = "app",
        redirectUri = "myapp://callback",
        keychainTokenKey = "idk.test",
        microserviceBaseURLs = emptyMap(),
        defaultLanguage = "en",
        expiredTokenHandler = { expiredTokenCalls++ },
    )

    @Before
    fun setUp() = FakeAndroidKeyStore.install()

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun logsInWithPkceLoadsTheUserRefreshesRevokesAndResetsThePassword() {
        val connector = connector()
        assertFalse(connector.isLoggedIn())

        val loggedIn = CompletableDeferred<Result<JWTToken?, IdentityKit.Error>>()
        val login = connector.createLoginWebAuth(scopes = listOf("profile")) { loggedIn.complete(it) }
        val url = (runBlocking { login.loadURL() } as Success).result
        assertEquals("S256", url.getQueryParameter("code_challenge_method"))
        assertEquals("app", url.getQueryParameter("client_id"))
        assertEquals("openid profile", url.getQueryParameter("scope").let { it!!.split(" ").sorted().joinToString(" ") })

        login.handleRedirect(Uri.parse("myapp://callback?code=abc&state=${url.getQueryParameter("state")}"))
        assertEquals(JWTToken("idt1"), (runBlocking { loggedIn.await() } as Success).result)
        assertTrue("/token authorization_code verifier Basic YXBwOnNlY3JldA==" in calls)
        assertTrue(connector.isLoggedIn())
        assertEquals("a@b.c", (runBlocking { connector.loadUserInfo() } as Success).result.email)
        assertEquals("/userinfo Bearer at1", calls.last())

        val restarted = connector()
        assertEquals("at2", (runBlocking { restarted.authenticate() } as Success).result.token)
        assertNull(runBlocking { restarted.resetPassword("en") })
        assertEquals("/api/v1/emails/a@b.c/reset-password Bearer at2", calls.last())

        assertNull(runBlocking { restarted.authenticationManager.revokeStoredToken() })
        assertTrue(calls.last().startsWith("/revoke"))
        assertFalse(restarted.isLoggedIn())
    }

    @Test
    fun aTokenRequestCarriesItsIntegrityHeaders() {
        val integrity = object : TokenRequest.IntegrityHeaderData() {
            override val headers = mapOf("X-Integrity" to "i1")
        }
        val request = TokenRequest(connector(), Uri.parse("http://127.0.0.1/token"), emptyList(), integrity)

        val headers = request.buildRequestWithHeaders(mapOf("Authorization" to "Basic a")).headers

        assertEquals("i1", headers[Header("X-Integrity")])
        assertEquals("Basic a", headers[Header("Authorization")])
    }

    @Test
    fun aRejectedRefreshEndsTheSessionAndCallsTheExpiredTokenHandler() {
        val connector = connector()
        runBlocking { connector.completeLogin(Uri.parse("myapp://callback?code=abc&state=s"), "s", true, null) }
        assertTrue(connector.isLoggedIn())

        refreshRejected = true
        val error = (runBlocking { connector().authenticate() } as Failure).error
        assertTrue(error is IdentityKit.Error.ExpiredToken)
        assertEquals(1, expiredTokenCalls)
        assertFalse(connector.isLoggedIn())
    }
}
