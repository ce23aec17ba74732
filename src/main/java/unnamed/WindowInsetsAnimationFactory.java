/*
 * Exposes the platform WindowInsetsAnimation constructor as a static call, passing the insets type
 * mask, the interpolator and the duration in milliseconds straight through.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationFactory {
    /**
     * Creates a new object of {@link WindowInsetsAnimation}.
     */
    public static WindowInsetsAnimation create(int types, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(types,interpolator,durationMillis);
    }
}
