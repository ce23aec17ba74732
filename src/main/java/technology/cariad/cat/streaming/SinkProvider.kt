/*
 * Contract for a closeable factory that creates the okio Sink a Stream writes into, sized by the
 * expected data length.
 */
package technology.cariad.cat.streaming

import java.io.Closeable
import okio.Sink

/**
 * A class that supplies the necessary [Sink] for a [Stream].
 */
public interface SinkProvider<T : Sink> : Closeable {
    /**
     * Called in order to create a sink and start streaming.
     * @param expectedSize The expected size of the data.
     */
    public fun createSink(expectedSize: Long): Sink

    override fun close()
}
