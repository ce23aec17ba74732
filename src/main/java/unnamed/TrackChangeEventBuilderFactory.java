/*
 * Returns a new platform TrackChangeEvent.Builder for the given track type int, which is passed
 * straight to its constructor.
 */
package unnamed;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventBuilderFactory {
    /**
     * Creates a new object of {@link TrackChangeEvent.Builder}.
     */
    public static TrackChangeEvent.Builder create(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }
}
