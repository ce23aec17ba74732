/*
 * Returns a new platform CloseGuard on each call; nothing is cached or shared.
 */
package unnamed;

import android.util.CloseGuard;

public abstract class CloseGuardFactory {
    /**
     * Creates a new object of {@link CloseGuard}.
     */
    public static CloseGuard create() {
        return new CloseGuard();
    }
}
