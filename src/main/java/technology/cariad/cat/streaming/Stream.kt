/*
 * Bundles a source provider, a sink provider and an attached sink into one closeable unit. Closing
 * logs at verbose level, then closes the attached sink, the source provider and the sink provider
 * in that order. A callback interface reports when a stream opens or closes.
 */
package technology.cariad.cat.streaming

import java.io.Closeable
import okio.Sink
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

public class Stream<T : Sink>(
    public val sourceProvider: SourceProvider,
    public val sinkProvider: SinkProvider<T>
) : Closeable {
    /**
     * Null until attachSink is called; close skips it while it is null.
     */
    public var sink: Sink? = null
        private set
    public val timeoutMillis: Long = 1_000L

    public fun attachSink(sink: Sink) {
        this.sink = sink
    }

    override fun close() {
        val message = LogMessage(
            "Streaming",
            LogLevel.Verbose,
            { "close()" },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(message)
        try {
            sink?.close()
        } finally {
            try {
                sourceProvider.close()
            } finally {
                sinkProvider.close()
            }
        }
    }

    public interface StreamerCallback<S : Sink> {
        public fun onStreamOpened(stream: Stream<S>)
        public fun onStreamClosed(stream: Stream<S>)
    }
}
