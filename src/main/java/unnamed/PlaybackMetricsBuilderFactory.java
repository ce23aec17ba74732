/*
 * Returns a fresh platform PlaybackMetrics.Builder on each call, so builders are never shared
 * between callers.
 */
package unnamed;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilderFactory {
    /**
     * Creates a new object of {@link PlaybackMetrics.Builder}.
     */
    public static PlaybackMetrics.Builder create() {
        return new PlaybackMetrics.Builder();
    }
}
