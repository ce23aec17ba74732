/*
 * Tests the S-PIN flag rule against a local server: a 308 answer means the default S-PIN, a 200 a
 * custom one, and every call carries the identity provider's token.
 */
package de.ixmevex.bentleyconnector.spinflag

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import java.net.InetSocketAddress
import java.time.Instant
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class SPinFlagTest {
    /**
     * Read by the handler on every request, so setting it between two calls changes the answer the
     * connector gets; the first call sees 308.
     */
    private var status = 308
    /**
     * The Authorization header of each request, in the order the requests arrive; getFirst gives
     * null if a request has no such header.
     */
    private val headers = mutableListOf<String?>()
    /**
     * Port 0 lets the system pick a free port, which the connector reads back through
     * server.address.port. The second 0 asks for the default backlog. The server starts while the
     * class is built, so it is listening before the connector sends anything.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/spin/v1/flag") { exchange ->
            headers += exchange.requestHeaders.getFirst("Authorization")
            exchange.responseHeaders.add("Content-Type", "text/html")
            // A length of -1 sends no body, so the connector can only tell the two cases apart by
            // the status code.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        start()
    }
    private val connector = Connector(
        HttpClient(OkHttpRequestManager(OkHttpClient())),
        Uri.parse("http://127.0.0.1/"),
        Uri.parse("http://127.0.0.1/"),
        mapOf(Microservice.spinFlagController to Uri.parse("http://127.0.0.1:${server.address.port}/")),
        object : IdentityProvider {
            // Always hands out the token "t", valid for 60 seconds from the moment it is asked
            // for; every request is therefore expected to carry "Bearer t".
            override suspend fun getAccessToken(): Result<AccessToken, SDKError> =
                Success(AccessToken("t", Instant.now().plusSeconds(60), null))
        },
    )

    /**
     * Stops with no delay so each test's server releases its port at once.
     */
    @After
    fun stop() = server.stop(0)

    /**
     * Turns the callback call into a blocking one; if the result is not a Success, the cast throws
     * and fails the test.
     */
    private fun flag() = runBlocking {
        (awaitResult<SPinFlagState, ConnectorError> { connector.getSPinFlag(resultHandler = it) } as Success).result
    }

    @Test
    fun aRedirectMeansTheDefaultSPinAndAnOkMeansACustomOne() {
        assertEquals(SPinFlagState.DEFAULT_SPIN_SET, flag())
        status = 200
        assertEquals(SPinFlagState.CUSTOM_SPIN_CONFIGURED, flag())
        // Two flag calls make two requests, and each one carries the token.
        assertEquals(listOf("Bearer t", "Bearer t"), headers)
    }
}
