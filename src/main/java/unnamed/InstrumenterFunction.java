/*
 * A Function that accepts only null and returns whatever InstrumenterBuilder.b yields; any
 * non-null input throws ClassCastException.
 */
package unnamed;

import io.opentelemetry.instrumentation.api.instrumenter.InstrumenterBuilder;

import java.util.function.Function;

public final class InstrumenterFunction implements Function {
    @Override
    public final Object apply(Object input) {
        NullCheck.requireNull(input);
        return InstrumenterBuilder.b(null);
    }
}
