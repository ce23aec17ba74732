/*
 * Wraps one ExoplayerExtractorSink and hands that same object out as the source from start and
 * openSource and as the sink from createSink, so the reader and the writer share it. Size is
 * always reported as -1. Reading counts as finished once the sink reports end of stream or cancel
 * has been called. close closes the shared sink.
 */
package technology.cariad.cat.audiostream.audio.sink.provider

import android.content.Context

import okio.Source

import technology.cariad.cat.audiostream.audio.sink.ExoplayerExtractorSink
import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink
import technology.cariad.cat.audiostream.audio.sink.MetadataCallback
import technology.cariad.cat.streaming.SinkProvider
import technology.cariad.cat.streaming.SourceProvider

class ExoPlayerMediaExtractorSinkProvider(
    context: Context,
    streamUrl: String,
    duration: Int,
    metadataCallback: MetadataCallback?,
) : SinkProvider<MediaExtractorSink>, SourceProvider {

    private val contentLength = -1L // streaming so no set length
    private val extractorSink = ExoplayerExtractorSink(context, streamUrl, duration, metadataCallback)
    /**
     * Set only by cancel and never reset; only isFinished reads it.
     */
    private var cancelled = false

    override fun start(): Source {
        return extractorSink
    }

    fun cancel() {
        cancelled = true
    }

    override fun close() {
        extractorSink.close()
    }

    override val size: Long
        get() = contentLength

    override fun isFinished(bytesRead: Long): Boolean {
        return extractorSink.isEndOfStream || cancelled
    }

    override fun openSource(bytesRead: Long): Source {
        return extractorSink
    }

    override fun createSink(expectedSize: Long): MediaExtractorSink {
        return extractorSink
    }

}
