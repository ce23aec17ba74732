/*
 * Casts any object to ScrollCaptureCallback, throwing ClassCastException on a mismatch; null
 * passes through.
 */
package unnamed;

import android.view.ScrollCaptureCallback;

public abstract class ScrollCaptureCallbackCast {
    public static ScrollCaptureCallback asScrollCaptureCallback(Object obj) {
        return (ScrollCaptureCallback) obj;
    }
}
