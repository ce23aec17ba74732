/*
 * A Function that checks its argument is an AttributesExtractor of the stored class, passes the
 * cast value to ValueSink.consume, and always returns null.
 */
package unnamed;

import io.opentelemetry.instrumentation.api.instrumenter.AttributesExtractor;

import java.util.function.Function;

public final class AttributesExtractorCast implements Function {
    public final Class type;

    public AttributesExtractorCast(Class cls) {
        this.type = cls;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Both casts throw ClassCastException on a mismatch, while a null argument passes through
        // both.
        ValueSink.consume(this.type.cast((AttributesExtractor) obj));
        return null;
    }
}
