/*
 * Mutable holder whose defaults match RelatedSpans. build copies the current references into a new
 * RelatedSpans, so later reassignments here leave it unchanged.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.SpanContext

class RelatedSpansBuilder {
    var linkedSpans: List<Pair<SpanContext, Attributes>> = emptyList()

    var parentSpan: ParentSpanSpec = ParentSpanSpec.Inherit

    fun build(): RelatedSpans {
        return RelatedSpans(
            linkedSpans = linkedSpans,
            parentSpan = parentSpan
        )
    }
}
