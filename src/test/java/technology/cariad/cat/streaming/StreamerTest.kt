/*
 * Tests that Streamer copies a SourceProvider's bytes into a SinkProvider, and that it reports a
 * source that cannot be opened. BytesSource serves a string from any offset, and BufferSink
 * collects everything into one okio Buffer. run submits one Stream and waits up to 5 seconds for a
 * callback: onStreamOpened completes the future with "done", onStreamClosed with "failed", and
 * only the first completion counts.
 */
package technology.cariad.cat.streaming

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okio.Buffer
import okio.Source
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamerTest {
    private class BytesSource(private val data: String, private val failFirstOpen: Boolean = false) : SourceProvider {
        var opened = 0
        override val size: Long = data.length.toLong()
        /**
         * failFirstOpen makes only start() return null; openSource still works, and each
         * successful open is counted in opened.
         */
        override fun start(): Source? = if (failFirstOpen) null else openSource(0)
        override fun openSource(bytesRead: Long): Source? =
            Buffer().writeUtf8(data.substring(bytesRead.toInt())).also { opened++ }
        override fun isFinished(bytesRead: Long) = bytesRead >= size
        override fun close() {}
    }

    private class BufferSink : SinkProvider<Buffer> {
        val buffer = Buffer()
        override fun createSink(expectedSize: Long) = buffer
        override fun close() {}
    }

    private fun run(source: BytesSource, sink: BufferSink): String {
        val result = CompletableFuture<String>()
        val streamer = Streamer()
        streamer.submit(Stream(source, sink), object : Stream.StreamerCallback<Buffer> {
            override fun onStreamOpened(stream: Stream<Buffer>) { result.complete("done") }
            override fun onStreamClosed(stream: Stream<Buffer>) { result.complete("failed") }
        })
        // get throws a TimeoutException after 5 seconds; the streamer is shut down only after a
        // result arrives.
        return result.get(5, TimeUnit.SECONDS).also { streamer.shutdown() }
    }

    @Test
    fun copiesAllBytesFromSourceToSink() {
        val sink = BufferSink()
        // 25,000 one-byte characters, so size and byte count agree.
        val data = "x".repeat(25_000)

        assertEquals("done", run(BytesSource(data), sink))
        assertEquals(data, sink.buffer.readUtf8())
    }

    @Test
    fun failsWhenNoSourceOpens() {
        val sink = BufferSink()

        assertEquals("failed", run(BytesSource("abc", failFirstOpen = true), sink))
        // With start() failing, not a single byte reaches the sink.
        assertEquals(0L, sink.buffer.size)
    }
}
