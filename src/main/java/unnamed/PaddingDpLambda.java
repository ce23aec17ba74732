/*
 * Holds one padding float and hands it to PaddingKt.a when given a null input; non-null input
 * throws ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;

import kotlin.jvm.functions.Function1;

public final class PaddingDpLambda implements Function1 {

    public final float padding;

    public PaddingDpLambda(float padding) {
        this.padding = padding;
    }

    @Override
    public final Object invoke(Object input) {
        float padding = this.padding;
        NullCheck.requireNull(input);
        return PaddingKt.a(padding, null);
    }
}
