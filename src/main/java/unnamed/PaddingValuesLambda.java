/*
 * A Function1 that holds a PaddingValues and passes it to PaddingKt.d when invoked with null; any
 * non-null input throws ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;

import kotlin.jvm.functions.Function1;

public final class PaddingValuesLambda implements Function1 {

    public final PaddingValues paddingValues;

    public PaddingValuesLambda(PaddingValues paddingValues) {
        this.paddingValues = paddingValues;
    }

    @Override
    public final Object invoke(Object input) {
        PaddingValues paddingValues = this.paddingValues;
        // This check rejects the input before PaddingKt.d can run.
        NullCheck.requireNull(input);
        return PaddingKt.d(paddingValues, null);
    }
}
