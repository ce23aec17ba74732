/*
 * A Function2 capturing the snackbar data and styling arguments of a snackbar call: modifier, enabled flag, shape,
 * three colors, elevation, and a minimum and maximum width. On invoke it forwards them in the
 * constructor's order to SnackbarKt.c, along with the Composer and int it is given.
 */
package unnamed;

import androidx.compose.material.SnackbarData;
import androidx.compose.material.SnackbarKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function2;

public final class SnackbarCall implements Function2 {
    /**
     * The colors are kept as raw long values and passed by position. If borderColor,
     * containerColor and contentColor are reordered in the forwarded call, the compiler will not
     * catch it.
     */
    public final long borderColor;
    public final long containerColor;
    public final long contentColor;
    public final boolean enabled;
    public final float elevation;
    public final int maxWidth;
    public final int minWidth;
    public final Modifier modifier;
    public final Shape shape;
    public final SnackbarData snackbarData;

    public SnackbarCall(SnackbarData snackbarData, Modifier modifier, boolean enabled, Shape shape, long containerColor, long contentColor, long borderColor, float elevation, int minWidth, int maxWidth) {
        this.snackbarData = snackbarData;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.borderColor = borderColor;
        this.elevation = elevation;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o2) {
        // The first argument must be a Composer and the second an Integer. A mismatch throws
        // ClassCastException, and a null second argument throws NullPointerException on unboxing.
        return SnackbarKt.c(this.snackbarData, this.modifier, this.enabled, this.shape, this.containerColor, this.contentColor, this.borderColor, this.elevation, this.minWidth, this.maxWidth, (Composer) o, ((Integer) o2).intValue());
    }
}
