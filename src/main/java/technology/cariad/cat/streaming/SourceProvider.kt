package technology.cariad.cat.streaming

import java.io.Closeable
import okio.Source

/**
 * Responsible for supplying source data to a [Stream].
 */
public interface SourceProvider : Closeable {
    /**
     * Called in order to get a source to start streaming.
     */
    public fun start(): Source?

    /**
     * Called to pull the next chunk of source data, if any is available.
     * @param bytesRead Number of bytes read so far.
     */
    public fun openSource(bytesRead: Long): Source?

    /**
     * Gets the expected size of data supplied by this [SourceProvider].
     */
    public val size: Long

    /**
     * True if enough bytes have been consumed to signify the end of streaming.
     */
    public fun isFinished(bytesRead: Long): Boolean
}
