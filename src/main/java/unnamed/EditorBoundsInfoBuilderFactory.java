/*
 * Creates a new, empty EditorBoundsInfo.Builder from the platform input method API on every call.
 */
package unnamed;

import android.view.inputmethod.EditorBoundsInfo;

public abstract class EditorBoundsInfoBuilderFactory {
    /**
     * Creates a new object of {@link EditorBoundsInfo.Builder}.
     */
    public static EditorBoundsInfo.Builder create() {
        return new EditorBoundsInfo.Builder();
    }
}
