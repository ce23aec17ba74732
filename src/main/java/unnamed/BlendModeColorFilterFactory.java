/*
 * A static shortcut to the platform BlendModeColorFilter constructor, passing the color int and
 * the blend mode through unchanged.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public abstract class BlendModeColorFilterFactory {
    /**
     * Creates a new object of {@link android.graphics.BlendModeColorFilter}.
     */
    public static BlendModeColorFilter create(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
