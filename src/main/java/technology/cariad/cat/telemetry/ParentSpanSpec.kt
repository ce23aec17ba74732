/*
 * Chooses the parent of a span that startSpan starts: a given span, no parent (a new root), or the
 * span current in the context.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.trace.Span

sealed class ParentSpanSpec {
    data class Explicit(val span: Span) : ParentSpanSpec()

    data object None : ParentSpanSpec()

    data object Inherit : ParentSpanSpec()
}
