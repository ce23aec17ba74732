/*
 * Maps a Jetty ByteBufferPool.Bucket to its size() as a long; non-bucket input throws
 * ClassCastException.
 */
package unnamed;

import java.util.function.ToLongFunction;

import org.eclipse.jetty.io.ByteBufferPool;

public final class BucketSizeFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object bucket) {
        return ((ByteBufferPool.Bucket) bucket).size();
    }
}
