/*
 * A Function2 that holds snackbar data, a modifier, a content lambda and two int flag values. On invoke it
 * forwards them to SnackbarHostKt.c together with the Composer and int it receives.
 */
package unnamed;

import androidx.compose.material.SnackbarData;
import androidx.compose.material.SnackbarHostKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SnackbarHostCall implements Function2 {
    public final SnackbarData snackbarData;
    public final Function3 content;
    public final int flags;
    public final Modifier modifier;
    public final int extraFlags;

    public SnackbarHostCall(SnackbarData snackbarData, Modifier modifier, Function3 content, int flags, int extraFlags) {
        this.snackbarData = snackbarData;
        this.modifier = modifier;
        this.content = content;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o2) {
        // The two invoke arguments must be a Composer and an Integer. Any other types throw
        // ClassCastException, and a null second argument throws NullPointerException when unboxed.
        return SnackbarHostKt.c(this.snackbarData, this.modifier, this.content, this.flags, this.extraFlags, (Composer) o, ((Integer) o2).intValue());
    }
}
