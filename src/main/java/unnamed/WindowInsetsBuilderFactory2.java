/*
 * Returns a fresh, empty WindowInsets.Builder on every call; nothing is cached.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderFactory2 {
    public static WindowInsets.Builder createBuilder() {
        return new WindowInsets.Builder();
    }
}
