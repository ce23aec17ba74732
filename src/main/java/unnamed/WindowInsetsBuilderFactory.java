/*
 * Creates a WindowInsets.Builder seeded from an existing WindowInsets, so callers change only some
 * values and keep the rest.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderFactory {
    /**
     * Creates a new object of {@link android.view.WindowInsets.Builder}.
     */
    public static WindowInsets.Builder create(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
