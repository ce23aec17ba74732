/*
 * The web radio in-car app lists the stations of a genre from the Audials client, served here by
 * a local server on 127.0.0.1.
 */
package technology.cariad.cat.rhmi.webradio

import com.sun.net.httpserver.HttpServer
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.http.Url
import java.net.InetSocketAddress
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.net.Uri
import android.os.Bundle
import technology.cariad.cat.audials.Audials

@RunWith(RobolectricTestRunner::class)
class WebRadioAppTest {

    @Test
    fun listsTheStationsOfAGenre() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // One handler answers every path: the session request, the rock genre's station list, and
        // 500 for anything else, so any unexpected request comes back as an error.
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (status, body) = when {
                path == "/3.0/session/new" -> 200 to """{"session_id":"s1","timeout":1800}"""
                // TYPES maps the number 5 to the stream item class, and each entry of data carries
                // TYPE 5; the second station has no logo and no genres.
                path.endsWith("/HomeView/supergenres/rock/all/all_all") -> 200 to
                    """{"TYPES":{"jData.broadcast.radio.StreamListItem":5},"data":[
                    {"TYPE":5,"stream":{"streamUID":"st1","name":"Rock FM","bitrate":128,"logo":"http://127.0.0.1/rock.png","genreNames":["Rock","Pop"]}},
                    {"TYPE":5,"stream":{"streamUID":"st2","name":"Classic Rock Radio","bitrate":96}}]}"""
                else -> 500 to "boom"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The length sent is the body's byte count, which matches what is written next.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The secret is passed Base64-encoded, and baseUrl is then pointed at the local server.
        val client = Audials.Client(
            Audials.Configuration("app-id", Base64.getEncoder().encodeToString("secret".toByteArray()), "TestApp", "1.0")
        ).apply { baseUrl = Url("http://127.0.0.1:${server.address.port}") }
        val app = object : WebRadioApp(
            RuntimeEnvironment.getApplication(),
            Uri.parse("assets://WebradioBentley.rhmiapp"),
            client,
            OkHttp.create()
        ) {}
        try {
            val params = Bundle().apply {
                putString("key", "genre")
                putString("value", "rock")
                // A maximum list size of 1 asks for a page of one station out of the two the
                // server returns.
                putString("maximumListSize", "1")
            }
            val response = app.serve("categories/liststations", params, null)!!

            assertEquals(200, response.statusCode)
            val body = String(response.renderedContent2!!)
            // A page of one station out of two; the long name is shortened for the loading screen.
            assertTrue(body, body.contains("st1") && body.contains("Rock FM") && body.contains("Rock, Pop"))
            assertTrue(body, body.contains("http://127.0.0.1/rock.png") && !body.contains("st2"))
            // The total still counts both stations; the regex allows up to 20 non-digit characters
            // of markup between the key and its value.
            assertTrue(body, Regex("totalLength\\D{0,20}2").containsMatchIn(body))

            // A page that starts at the end of the list holds no station.
            val pastEnd = String(app.serve("stations/offset/2/length/5", Bundle(), null)!!.renderedContent2!!)
            assertTrue(pastEnd, !pastEnd.contains("st2") && !pastEnd.contains("Classic Rock Radio"))
            assertTrue(pastEnd, Regex("stationCount\\D{0,20}0").containsMatchIn(pastEnd))
        } finally {
            // The finally block closes the app and the client, then stops the server with no
            // delay.
            app.close()
            client.close()
            server.stop(0)
        }
    }
}
