/*
 * Captures a horizontal and a vertical float and passes them to PaddingKt.b, horizontal first,
 * when invoked with null.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;

import kotlin.jvm.functions.Function1;

public final class PaddingSymmetricLambda implements Function1 {

    public final float horizontal;

    public final float vertical;

    public PaddingSymmetricLambda(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public final Object invoke(Object input) {
        float horizontal = this.horizontal;
        float vertical = this.vertical;
        // A non-null input throws ClassCastException, so this function accepts nothing but null.
        NullCheck.requireNull(input);
        return PaddingKt.b(horizontal, vertical, null);
    }
}
