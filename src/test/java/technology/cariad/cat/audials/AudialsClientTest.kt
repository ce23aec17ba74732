/*
 * Runs the client against a loopback HTTP server that answers by path: a new session, a genre
 * list, one genre's stations, a 404 for one station id and a 500 for anything else. Each exchange
 * is recorded so the tests can check that a single session POST comes before the data GETs. They
 * also check the Authorization header of every request by recomputing the HMAC-SHA1 over URI,
 * timestamp and uid, keyed with the decoded secret.
 */
package technology.cariad.cat.audials

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.ktor.http.Url
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.audials.models.Category
import technology.cariad.cat.audials.models.CategoryType

@RunWith(RobolectricTestRunner::class)
class AudialsClientTest {
    /**
     * The configuration takes the secret Base64-encoded. The signature check decodes it again to
     * get the HMAC key bytes.
     */
    private val secret = Base64.getEncoder().encodeToString("top-secret".toByteArray())
    private val configuration = Audials.Configuration("app-id", secret, "TestApp", "1.0")
    /**
     * Port 0 lets the OS pick a free port, and client() reads it back for the base URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Holds the method, the request URI as received (path plus any query) and the first value of
     * each header. Entries are appended from the server's handler thread.
     */
    private val requests = CopyOnWriteArrayList<Triple<String, String, Map<String, String>>>()

    private fun answer(exchange: HttpExchange, status: Int, body: String) {
        val headers = exchange.requestHeaders.mapValues { it.value.first() }
        requests += Triple(exchange.requestMethod, exchange.requestURI.toString(), headers)
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun client(): Audials.Client {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            when {
                path == "/3.0/session/new" -> answer(exchange, 200, """{"session_id":"s1","timeout":1800}""")
                // TYPES maps type names to numbers. Only items whose TYPE equals the genre number
                // 2 are expected back, so the middle item with TYPE 1 must be filtered out.
                path.endsWith("/HomeView/supergenres") -> answer(
                    exchange, 200,
                    """{"TYPES":{"jData.broadcast.Genre":2,"jData.Other":1},"data":[
                        {"TYPE":2,"text":"Rock","navigationURL":"rock"},
                        {"TYPE":1,"text":"ignored","navigationURL":"x"},
                        {"TYPE":2,"text":"Jazz","navigationURL":"jazz"}]}"""
                )
                // These are the stations of the Rock genre, reached through its navigationURL
                // "rock". The unknown "extra" field must not break decoding.
                path.endsWith("/HomeView/supergenres/rock/all/all_all") -> answer(
                    exchange, 200,
                    """{"TYPES":{"jData.broadcast.radio.StreamListItem":5},"data":[
                        {"TYPE":5,"stream":{"streamUID":"st1","name":"Rock FM","bitrate":128,"extra":1}}]}"""
                )
                // A 404 for this id is expected to become a successful null result, not an error.
                path.endsWith("/broadcast/common/view/gone") -> answer(exchange, 404, "{}")
                else -> answer(exchange, 500, "boom")
            }
        }
        server.start()
        // baseUrl is replaced after construction so that every call goes to the loopback server.
        return Audials.Client(configuration).apply {
            baseUrl = Url("http://127.0.0.1:${server.address.port}")
        }
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun listsCategoriesAndStationsWithSignedRequests() = runBlocking {
        val client = client()

        val genres = client.categoryEntries(CategoryType.Genre).getOrThrow()
        assertEquals(listOf(Category.Genre("Rock", "rock"), Category.Genre("Jazz", "jazz")), genres)
        val stations = client.radioStationsForCategory(genres.first()).getOrThrow()
        assertEquals(listOf("st1" to "Rock FM"), stations.map { it.streamId to it.streamName })
        assertTrue(client.isSessionValid())

        // One session for both calls; every request carries an AAI signature over path, time and id.
        assertEquals(listOf("POST", "GET", "GET"), requests.map { it.first })
        // The URI is the one the server received, so the client must sign exactly the path and
        // query it sends, joined directly with the timestamp and uid headers.
        requests.forEach { (_, uri, headers) ->
            val timestamp = headers.getValue("X-aid-timestamp")
            val uid = headers.getValue("X-aid-uid")
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA1")) }
            val signed = mac.doFinal((uri + timestamp + uid).toByteArray())
            assertEquals("AAI app-id:" + Base64.getEncoder().encodeToString(signed), headers.getValue("Authorization"))
        }
        client.close()
    }

    @Test
    fun mapsNotFoundToNullAndServerErrorsToInvalidResponse() = runBlocking {
        val client = client()

        assertNull(client.radioStationForId("gone").getOrThrow())
        // No route matches this call, so the server answers 500 with a non-JSON body. The
        // resulting error's message must carry the status code.
        val error = client.suggestedRadioStations().exceptionOrNull()
        assertTrue(error is Audials.Error.InvalidResponse)
        assertTrue(error!!.message!!.contains("Status code: 500"))
        client.close()
    }
}
