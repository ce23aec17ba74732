/*
 * Accepts only null and returns the result of TransitionKt.g; non-null input throws
 * ClassCastException.
 */
package unnamed;

import androidx.compose.animation.core.TransitionKt;

import kotlin.jvm.functions.Function1;

public final class TransitionLambda implements Function1 {
    @Override
    public final Object invoke(Object input) {
        NullCheck.requireNull(input);
        return TransitionKt.g(null);
    }
}
