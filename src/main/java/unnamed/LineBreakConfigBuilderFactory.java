/*
 * Returns a new, unconfigured LineBreakConfig.Builder on each call; callers set the options
 * themselves.
 */
package unnamed;

import android.graphics.text.LineBreakConfig;

public abstract class LineBreakConfigBuilderFactory {
    public static LineBreakConfig.Builder createBuilder() {
        return new LineBreakConfig.Builder();
    }
}
