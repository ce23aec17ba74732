/*
 * Creates a fresh platform NetworkEvent.Builder on every call, with no arguments or shared state.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilderFactory {
    /**
     * Creates a new object of {@link NetworkEvent.Builder}.
     */
    public static NetworkEvent.Builder create() {
        return new NetworkEvent.Builder();
    }
}
