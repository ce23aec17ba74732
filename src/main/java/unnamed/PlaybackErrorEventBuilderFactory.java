/*
 * Returns a new platform PlaybackErrorEvent.Builder on each call, so callers never share builder
 * state.
 */
package unnamed;

import android.media.metrics.PlaybackErrorEvent;

public abstract class PlaybackErrorEventBuilderFactory {
    /**
     * Creates a new object of {@link PlaybackErrorEvent.Builder}.
     */
    public static PlaybackErrorEvent.Builder create() {
        return new PlaybackErrorEvent.Builder();
    }
}
