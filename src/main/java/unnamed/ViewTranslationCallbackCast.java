/*
 * Casts any object to ViewTranslationCallback. An object of another type throws
 * ClassCastException, while null passes through as null.
 */
package unnamed;

import android.view.translation.ViewTranslationCallback;

public abstract class ViewTranslationCallbackCast {
    /**
     * Provides general purpose cast function for {@link ViewTranslationCallback}.
     */
    public static ViewTranslationCallback cast(Object that) {
        return (ViewTranslationCallback) that;
    }
}
