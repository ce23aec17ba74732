/*
 * Calls DecoderThread's PCM queuing directly, with stream providers that supply and accept
 * nothing. It checks that once output end-of-stream is set, PCM held back below the threshold is
 * resampled, split into pieces and queued ahead of the final end-of-stream item.
 */
package technology.cariad.cat.audiostream.audio

import android.media.MediaCodec
import java.util.concurrent.CompletableFuture
import okio.Buffer
import okio.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.streaming.SinkProvider
import technology.cariad.cat.streaming.SourceProvider
import technology.cariad.cat.streaming.Stream
import technology.cariad.cat.streaming.StreamTask

@RunWith(RobolectricTestRunner::class)
class DecoderThreadTest {
    /**
     * The source reports itself finished with no bytes, so the stream never delivers data of its
     * own.
     */
    private val source = object : SourceProvider {
        override val size = 0L
        override fun start(): Source? = null
        override fun openSource(bytesRead: Long): Source? = null
        override fun isFinished(bytesRead: Long) = true
        override fun close() {}
    }
    private val sink = object : SinkProvider<Buffer> {
        override fun createSink(expectedSize: Long) = Buffer()
        override fun close() {}
    }

    @Test
    fun heldBackAudioIsSentBeforeEndOfStream() {
        val task = AudioStreamTask(StreamTask(Stream(source, sink), CompletableFuture<Unit>()), 1)
        val audioBuffer = AudioBuffer()
        val thread = DecoderThread("s", AudioStateMachine(null), null, task, audioBuffer, null)
        thread.bitDepth = 16
        thread.channelCount = 2
        // With outputEos set, the next queued PCM must be flushed along with the end-of-stream
        // item instead of staying pending.
        thread.outputEos = true

        // 2400 stereo frames at 48 kHz, far below the 128 KiB hold-back threshold
        thread.queueDecodedPcm(ByteArray(9600) { (it % 7).toByte() }, 48000, 44100, MediaCodec.BufferInfo())

        // 2205 frames at 44.1 kHz (8820 bytes) in 4096-byte pieces, then the end-of-stream item
        val items = audioBuffer.queue.toList()
        // 16-bit stereo is 4 bytes per frame, so 9600 / 4 = 2400 frames and 2400 × 44100 / 48000 =
        // 2205. Then 8820 − 2 × 4096 = 628, and the trailing 0 is the empty end-of-stream item.
        assertEquals(listOf(4096, 4096, 628, 0), items.map { it.data.size })
        assertTrue(items.last().isValid)
        // Nothing may remain pending once end-of-stream has been queued.
        assertEquals(0, thread.pendingBytes.size)
    }
}
