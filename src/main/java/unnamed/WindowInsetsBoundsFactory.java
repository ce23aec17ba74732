/*
 * A static shortcut to the platform WindowInsetsAnimation.Bounds constructor, passing the lower
 * and upper insets through unchanged and in that order.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public abstract class WindowInsetsBoundsFactory {
    /**
     * Creates a new object of {@link WindowInsetsAnimation.Bounds}.
     */
    public static WindowInsetsAnimation.Bounds create(Insets lowerBound, Insets  upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound,  upperBound);
    }
}
