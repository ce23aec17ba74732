/*
 * Returns a fresh platform PlaybackStateEvent.Builder on every call, so no builder is shared
 * between callers.
 */
package unnamed;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilderFactory {
    /**
     * Creates a new object of {@link PlaybackStateEvent.Builder}.
     */
    public static PlaybackStateEvent.Builder create() {
        return new PlaybackStateEvent.Builder();
    }
}
