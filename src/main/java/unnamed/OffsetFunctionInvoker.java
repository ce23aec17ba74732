/*
 * A Function1 that keeps a block function. On invoke it passes its argument to ValueSink.consume
 * and returns OffsetKt.a applied to the stored block.
 */
package unnamed;

import androidx.compose.foundation.layout.OffsetKt;

import kotlin.jvm.functions.Function1;

public final class OffsetFunctionInvoker implements Function1 {
    public final Function1 block;

    public OffsetFunctionInvoker(Function1 block) {
        this.block = block;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        ValueSink.consume(obj);
        return OffsetKt.a(this.block, null);
    }
}
