/*
 * Tests Here.Connector's saved-location calls against a local server that keeps locations in a map
 * by id and records each Authorization header. POST assigns ids loc1, loc2 and so on from the
 * number stored, PUT replaces a location by id, and GET returns one location by id or all of them
 * under data. The connector's token provider reads a mutable field, so a test can make it return
 * null.
 */
package technology.cariad.cat.hereconnector

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class HereConnectorTest {
    // A saved-locations service on this machine: it keeps what is created or replaced, by id.
    private val stored = linkedMapOf<String, JSONObject>()
    private val tokens = mutableListOf<String?>()
    /**
     * The id is whatever follows /api/v1/location in the path; an empty id means the whole list.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v1/location") { exchange ->
            tokens += exchange.requestHeaders.getFirst("Authorization")
            val id = exchange.requestURI.path.removePrefix("/api/v1/location").removePrefix("/")
            val body = exchange.requestBody.readBytes().decodeToString()
            // POST builds the id from the number already stored, so the first created location is
            // loc1; GET of an unknown id makes getValue throw in the handler.
            val (status, answer) = when (exchange.requestMethod) {
                "POST" -> 201 to JSONObject(body).put("id", "loc${stored.size + 1}").also { stored[it.getString("id")] = it }
                "PUT" -> 200 to JSONObject(body).also { stored[id] = it }
                else -> if (id.isEmpty()) 200 to JSONObject().put("data", JSONArray(stored.values)) else 200 to stored.getValue(id)
            }
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(answer.toString().toByteArray()) }
        }
        start()
    }

    private var token: String? = "t1"
    /**
     * The same local server is used for both URIs given to the connector.
     */
    private val connector = Here.Connector(
        "app", "code", HttpClient(OkHttpRequestManager(OkHttpClient())),
        Uri.parse("http://127.0.0.1:${server.address.port}"), Uri.parse("http://127.0.0.1:${server.address.port}"),
        object : Here.Connector.AccessTokenProvider {
            override suspend fun fetchAccessToken() = token
        },
    )

    @After
    fun stop() = server.stop(0)

    @Test
    fun listsReadsCreatesAndReplacesSavedLocations() = runBlocking {
        val home = Location(
            customTitle = "Home",
            coordinate = Coordinate(53.09, -2.47),
            address = Address(title = "Home", city = "Crewe"),
            tags = listOf(Tag(Tag.Type.HOME_PLACES, metadata = Metadata())),
        )
        val created = (connector.createLocation(home) as Success).result
        assertEquals("loc1", created.id)
        assertEquals("Crewe", created.address!!.city)

        // The replace result is not checked; the retrieve after it shows that the PUT stored the
        // new title.
        connector.replaceLocation(created.copy(customTitle = "New home"))
        assertEquals("New home", (connector.retrieveLocation("loc1") as Success).result.customTitle)

        // Listing by HOME_PLACES returns the single stored location with its tag type intact.
        val homes = (connector.listLocations(Tag.Type.HOME_PLACES) as Success).result
        assertEquals(listOf(Tag.Type.HOME_PLACES), homes.single().tags.map { it.type })
        // Every request, the create, replace, retrieve and list alike, carried the token as a
        // Bearer header.
        assertTrue(tokens.all { it == "Bearer t1" })
    }

    @Test
    fun noAccessTokenEndsTheRequestWithoutCallingTheService() = runBlocking {
        // With no token the connector fails before sending, so the server records no header at
        // all.
        token = null
        assertTrue(connector.retrieveLocation("loc1") is Failure)
        assertEquals(0, tokens.size)
    }
}
