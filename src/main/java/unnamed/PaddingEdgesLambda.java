/*
 * Captures four floats, start, top, end and bottom, and on a null input forwards them in that
 * order to PaddingKt.c.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;

import kotlin.jvm.functions.Function1;

public final class PaddingEdgesLambda implements Function1 {

    public final float start;

    public final float top;

    public final float end;

    public final float bottom;

    public PaddingEdgesLambda(float start, float top, float end, float bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    @Override
    public final Object invoke(Object input) {
        float start = this.start;
        float top = this.top;
        float end = this.end;
        float bottom = this.bottom;
        // Any non-null input throws ClassCastException before PaddingKt.c is reached, so only null
        // is accepted.
        NullCheck.requireNull(input);
        return PaddingKt.c(start, top, end, bottom, null);
    }
}
