/*
 * Runs GooglePlaceClient against a local HTTP server. An OkHttp interceptor rewrites every request
 * to that server, and its one handler records the path and answers by path with image bytes, a
 * text search list or a details object. The tests check a text search, a place found again after
 * that search, details with phone number, rating and opening hours, a second details look-up that
 * needs no request, and a photo fetch. A last test checks that details survive serialize and
 * deserialize. The await helper turns a result-handler call into a blocking one that returns the
 * Success value.
 */
package technology.cariad.cat.google.places

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

@RunWith(RobolectricTestRunner::class)
class GooglePlaceClientTest {
    private val paths = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port; the recorded paths let the test count the requests
     * that were made.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val (type, body) = when (exchange.requestURI.path) {
                "/maps/api/place/photo" -> "image/png" to byteArrayOf(1, 2, 3)
                "/maps/api/place/textsearch/json" -> "application/json" to
                    """{"status":"OK","results":[{"place_id":"p1","name":"Factory","types":["museum"]}]}""".toByteArray()
                else -> "application/json" to """{"status":"OK","result":{"place_id":"p1","name":"Factory",
                    "international_phone_number":"+44 1270","rating":4.5,"photos":[{"photo_reference":"ph","width":4,
                    "height":3,"html_attributions":[]}],"opening_hours":{"periods":[{"open":{"day":1,"time":"0900"},
                    "close":{"day":1,"time":"1700"}}],"weekday_text":["Monday: 9-5"]}}}""".toByteArray()
            }
            exchange.responseHeaders.add("Content-Type", type)
            // A length of 0 makes the server send a chunked body of any length.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    // The Places host is fixed in the code; the client's OkHttp sends its requests to this machine.
    private val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()
    private val context = RuntimeEnvironment.getApplication()
    private val client = GooglePlaceClient(context, HttpClient(OkHttpRequestManager(okHttp)), "key", null)
    private val english = ResultLanguage("en")

    @After
    fun stop() = server.stop(0)

    private fun <T> await(call: ((Result<T, GooglePlacesError>) -> Unit) -> Unit): T {
        val results = LinkedBlockingQueue<Result<T, GooglePlacesError>>()
        call { results.put(it) }
        // A timeout returns null and an error returns a Failure, and either one makes this cast
        // throw.
        return (results.poll(10, TimeUnit.SECONDS) as Success).result
    }

    @Test
    fun searchesFindsLoadsDetailsAndAPhoto() {
        val found = await<SearchResult> { client.textSearch(SearchPlacesQuery("factory", english), WorkerHandler, it) }
        assertEquals(listOf("p1"), found.places.map { it.placeId })
        // findPlace finds the place that the search returned without a new request, as the path
        // count below confirms.
        assertEquals("Factory", client.findPlace("p1", english)!!.name)

        val place = await<Place> { client.placeDetails("p1", english, completionHandler = WorkerHandler, resultHandler = it) }
        val details = place.placeDetails!!
        assertEquals("+44 1270", details.phoneNumber)
        assertEquals(4.5, details.rating!!, 0.0)
        // The fixed instant is a Monday, day 1 in the stubbed opening periods; 10:00 falls within
        // 0900–1700 and 18:00 falls after it.
        val monday = ZonedDateTime.of(2026, 12, 14, 10, 0, 0, 0, ZoneOffset.UTC)
        assertEquals(PlaceDetails.OpeningState.OPEN, details.openingState(monday))
        assertEquals(PlaceDetails.OpeningState.CLOSED, details.openingState(monday.withHour(18)))
        // A second look-up of the details comes from the cache.
        await<Place> { client.placeDetails("p1", english, completionHandler = WorkerHandler, resultHandler = it) }
        // Two requests in all: the text search and the first details call, so findPlace and the
        // repeated details call sent none.
        assertEquals(2, paths.size)

        // SizeLimit.Both(4, 3) matches the width and height given for the photo in the details.
        val photo = await<ByteArray> { client.fetchPhoto(details.photos!!.single().reference, SizeLimit.Both(4, 3), WorkerHandler, it) }
        assertArrayEquals(byteArrayOf(1, 2, 3), photo)
    }

    @Test
    fun detailsSurviveTheCacheFileRoundTrip() {
        // A single open period at day 0, 0000, with no close, which is expected to read as
        // ALWAYS_OPEN at any time.
        val details = PlaceDetails(JSONObject("""{"name":"Factory","types":["museum"],"opening_hours":{"periods":[{"open":{"day":0,"time":"0000"}}]}}"""))
        val restored = PlaceDetails.Deserializer.fromJson(details.serialize())
        // Passes only if serialize keeps every field that equals compares.
        assertEquals(details, restored)
        assertEquals(PlaceDetails.OpeningState.ALWAYS_OPEN, restored.openingState(ZonedDateTime.now()))
    }
}
