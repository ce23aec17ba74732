/*
 * Tests of the MBB auth manager against a local OAuth server: client registration, a token per scope,
 * the refresh token in the keychain and its revocation, and an expired refresh token replaced once
 * through the expired-token handler.
 */
package technology.cariad.cat.mbbauth

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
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
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * The server answers OAuth form posts by path suffix and logs each call. setUp builds a fresh
 * manager with an expired-token handler for every test.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticationManagerTest {
    /**
     * Each entry is the path, the X-Client-ID header, and then grant_type or else token. Before
     * registration the header is absent and logs as null, as in "/mobile/register/v1 null ".
     */
    private val calls = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString()
            val fields = form.split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val path = exchange.requestURI.path
            calls += "$path ${exchange.requestHeaders.getFirst("X-Client-ID")} ${fields["grant_type"] ?: fields["token"] ?: ""}"
            val (status, body) = when {
                path.endsWith("/register/v1") -> 200 to """{"client_id":"cid"}"""
                // This branch must come before the plain token branch, since both match /token. A
                // request whose token field is expired gets a 409 with invalid_grant.
                path.endsWith("/token") && fields["token"] == "expired" -> 409 to """{"error":"invalid_grant"}"""
                path.endsWith("/token") ->
                    200 to """{"access_token":"at-${fields["scope"]}","expires_in":3600,"refresh_token":"${if (fields["token"] == "old") "expired" else "rt"}"}"""
                else -> 200 to ""
            }
            // An empty body is sent with length -1, which tells HttpServer there is no response
            // body.
            exchange.responseHeaders.add("Content-Type", if (body.isEmpty()) "text/plain" else "application/json")
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }
    private lateinit var manager: AuthenticationManager
    /**
     * Counts the handler calls that carry MBBAuthError.TokenExpired.
     */
    private var expiredTokenErrors = 0

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        manager = AuthenticationManager(
            context = context,
            httpClient = HttpClient(OkHttpRequestManager(OkHttpClient())),
            appInformation = AppInformation(
                "App", "1.0", "uk.co.test", AppInformation.Brand.BENTLEY,
                AppInformation.AppPlatform.GOOGLE, AppInformation.PushPlatform.GOOGLE, "scope"
            ),
            oAuthUrl = Uri.parse("http://127.0.0.1:${server.address.port}/"),
            keychainTokenPrefix = "mbbauth.test",
            stageIdentifier = "test",
            expiredTokenHandler = { error, parameters ->
                if (error is MBBAuthError.TokenExpired) expiredTokenErrors++
                parameters(AuthenticationParameters.IdToken("new", "sc2:fal"))
            },
        )
    }

    @After
    fun tearDown() {
        manager.shutdown()
        server.stop(0)
    }

    /**
     * Runs checkScopeAuthentication for one scope and waits for its result.
     */
    private fun token(scope: String) = runBlocking {
        awaitResult<AuthenticationToken, MBBAuthError> { manager.checkScopeAuthentication(scope, WorkerHandler, it) }
    }

    @Test
    fun registersGetsATokenPerScopeKeepsTheRefreshTokenAndRevokesIt() {
        val error = runBlocking {
            awaitCallback<MBBAuthError> { manager.authenticate(AuthenticationParameters.IdToken("id", "sc2:fal"), "client", WorkerHandler, it) }
        }
        assertNull(error)
        // The sc2:fal token comes from the id token exchange itself, since the call log below has
        // no extra request for it.
        assertEquals("at-sc2:fal", (token("sc2:fal") as Success).result.accessToken.token)
        // The other scope costs one refresh_token request.
        assertEquals("at-other", (token("other") as Success).result.accessToken.token)
        assertEquals(
            listOf("/mobile/register/v1 null ", "/mobile/oauth2/v1/token cid id_token", "/mobile/oauth2/v1/token cid refresh_token"),
            calls
        )
        assertTrue(manager.hasRefreshToken())

        // Revocation posts the stored refresh token rt with the client id. Afterwards no refresh
        // token remains.
        assertNull(runBlocking { awaitCallback<MBBAuthError> { manager.revokeToken(WorkerHandler, it) } })
        assertEquals("/mobile/oauth2/v1/revoke cid rt", calls.last())
        assertFalse(manager.hasRefreshToken())
        // With the refresh token gone, even the scope fetched earlier fails with NoTokenAvailable.
        assertTrue((token("sc2:fal") as Failure).error is MBBAuthError.NoTokenAvailable)
    }

    @Test
    fun anExpiredRefreshTokenIsReplacedOnceThroughTheExpiredTokenHandler() {
        runBlocking {
            // Authenticating with the id token old stores the refresh token expired.
            awaitCallback<MBBAuthError> { manager.authenticate(AuthenticationParameters.IdToken("old", "sc2:fal"), "client", WorkerHandler, it) }
        }
        // The refresh for other gets a 409. The handler then supplies the id token new, and the
        // retry returns at-other.
        assertEquals("at-other", (token("other") as Success).result.accessToken.token)
        assertEquals(1, expiredTokenErrors)
        // After the register call the log reads: the id token exchange, the rejected refresh, the
        // new id token exchange and the successful refresh.
        assertEquals(listOf("id_token", "refresh_token", "id_token", "refresh_token"), calls.drop(1).map { it.substringAfterLast(" ") })
    }
}
