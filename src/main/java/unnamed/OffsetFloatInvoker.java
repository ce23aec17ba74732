/*
 * A Function1 holding two fixed float offsets. On invoke it hands its argument to
 * ValueSink.consume, then returns the result of OffsetKt.b called with the stored x and y.
 */
package unnamed;

import androidx.compose.foundation.layout.OffsetKt;

import kotlin.jvm.functions.Function1;

public final class OffsetFloatInvoker implements Function1 {
    public final float offsetX;
    public final float offsetY;

    public OffsetFloatInvoker(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        ValueSink.consume(obj);
        return OffsetKt.b(this.offsetX, this.offsetY, null);
    }
}
