/*
 * Runs AddressManager with a GooglePlacesAddressResolver against a local server. The server's
 * single handler records each query string and always answers with one place, using the status
 * held in a mutable field. The tests check that an address decodes to a coordinate and a name, and
 * that a repeat of it is answered without a request. They also check that a coordinate decodes
 * back to the formatted address, and that a failed status reaches the caller without being cached.
 */
package technology.cariad.cat.googleplacesgeocoder

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

@RunWith(RobolectricTestRunner::class)
class GooglePlacesGeocodingTest {
    private val queries = mutableListOf<String>()
    /**
     * Read on each request, so a test can switch the answer from a failure to OK between calls.
     */
    private var status = "OK"
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            queries += exchange.requestURI.query
            val body = """{"status":"$status","results":[{"place_id":"p1","name":"Factory",
                "formatted_address":"Pyms Lane, Crewe","geometry":{"location":{"lat":53.09,"lng":-2.47}}}]}"""
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }

    // The Places host is fixed in the code; the client's OkHttp sends its requests to this machine.
    private val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Results come back through each call's resultHandler, which await collects in a queue.
     */
    private val manager = AddressManager(
        context,
        GooglePlacesAddressResolver(GooglePlaceClient(context, HttpClient(OkHttpRequestManager(okHttp)), "key", null)),
        defaultCompletionHandler = WorkerHandler,
    )

    @After
    fun stop() = server.stop(0)

    private fun await(call: ((Result<List<ResolvedAddress>, SDKError>) -> Unit) -> Unit): Result<List<ResolvedAddress>, SDKError> {
        val results = LinkedBlockingQueue<Result<List<ResolvedAddress>, SDKError>>()
        call { results.put(it) }
        // A timeout makes poll return null, and the !! then fails the test.
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun anAddressDecodesToACoordinateAndBackAndRepeatsComeFromTheCache() {
        val address = (await { manager.decodeAddress("Crewe", resultHandler = it) } as Success).result.single()
        assertEquals(53.09, address.coordinate!!.latitude, 1e-9)
        assertEquals("Factory", address.getValue(GoogleResolvedAddressesKeys.NAMED_ADDRESS_KEY))
        await { manager.decodeAddress("Crewe", resultHandler = it) }
        // The repeated decode of the same text made no request, so there is still one query.
        assertEquals(1, queries.size)

        val back = (await { manager.decodeCoordinate(address.coordinate, resultHandler = it) } as Success).result.single()
        assertEquals("Pyms Lane, Crewe", back.getValue(ResolvedAddress.Key.formattedAddress))
        // The coordinate goes into the query parameter as latitude, then longitude, separated by a
        // comma.
        assertEquals(true, queries.last().contains("query=53.09,-2.47"))
    }

    @Test
    fun aServiceErrorIsHandedOnAndNotCached() {
        status = "REQUEST_DENIED"
        // REQUEST_DENIED becomes a Failure; the OK call after it still reaches the server, and the
        // count of two shows the failure was not cached.
        assertEquals(true, await { manager.decodeAddress("Crewe", resultHandler = it) } is Failure)
        status = "OK"
        assertEquals(true, await { manager.decodeAddress("Crewe", resultHandler = it) } is Success)
        assertEquals(2, queries.size)
    }
}
