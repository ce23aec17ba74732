/*
 * Casts an object to WindowInsetsAnimation.Callback. Null is returned as null, and a value of any
 * other type throws ClassCastException.
 */
package unnamed;

import android.view.WindowInsetsAnimation;

public abstract class WindowInsetsAnimationCallbackCast {
    /**
     * Provides general purpose cast function for {@link android.view.WindowInsetsAnimation.Callback}.
     */
    public static WindowInsetsAnimation.Callback cast(Object that) {
        return (WindowInsetsAnimation.Callback) that;
    }
}
