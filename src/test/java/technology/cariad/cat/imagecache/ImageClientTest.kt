package technology.cariad.cat.imagecache

import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.rhmiimagecache.RhmiImageCache

@RunWith(RobolectricTestRunner::class)
class ImageClientTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val hits = AtomicInteger()

    private fun serve(cacheControl: String) {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val date = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(Instant.now().atOffset(ZoneOffset.UTC))
        server.createContext("/") { exchange ->
            hits.incrementAndGet()
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.responseHeaders.add("Cache-Control", cacheControl)
            exchange.responseHeaders.add("Date", date)
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
    }

    private fun client() = ImageClient(RuntimeEnvironment.getApplication(), HttpImageLoader(), "test")

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun loadsOverHttpThenServesFromMemoryAndDisk() = runBlocking {
        serve("public, max-age=600")
        val url = "http://127.0.0.1:${server.address.port}/logo.png"
        val cache = RhmiImageCache(client()).apply { putImageUrl("station", url) }

        val first = cache.loadImageForIdentifier("station", 8, 8).getOrThrow()
        assertTrue(first.imageData.isNotEmpty())
        assertTrue(cache.isETagValid(first.eTag, "station", 8, 8))
        assertFalse(cache.isETagValid(first.eTag, "station", 16, 16))
        cache.loadImageForIdentifier("station", 8, 8).getOrThrow()
        assertEquals(1, hits.get())

        // A new client with the same cache name scales the unscaled original kept on disk.
        val fromDisk = client().loadImage(url, ImageClient.SizeSpec(16, 16), "other", false).getOrThrow()
        assertTrue(fromDisk.expiresAt.isAfter(Instant.now()))
        assertEquals(1, hits.get())
    }

    @Test
    fun noStoreResponsesAreLoadedEachTime() = runBlocking {
        serve("no-store")
        val url = "http://127.0.0.1:${server.address.port}/cover.png"
        val client = client()

        client.loadImage(url, null, "cover", false).getOrThrow()
        client.loadImage(url, null, "cover", false).getOrThrow()
        assertEquals(2, hits.get())
        assertTrue(RhmiImageCache(client).loadImageForIdentifier("unknown", 1, 1).isFailure)
    }
}
