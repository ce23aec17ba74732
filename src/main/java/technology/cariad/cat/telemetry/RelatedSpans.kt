/*
 * Bundles the span links and the parent choice used when a span is started. build runs a
 * configuration block on a fresh RelatedSpansBuilder and returns the result.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.SpanContext

data class RelatedSpans(
    val linkedSpans: List<Pair<SpanContext, Attributes>> = emptyList(),
    val parentSpan: ParentSpanSpec = ParentSpanSpec.Inherit
) {
    companion object {
        val DEFAULT: RelatedSpans = RelatedSpans()

        fun build(builder: RelatedSpansBuilder.() -> Unit): RelatedSpans {
            val spansBuilder = RelatedSpansBuilder()
            spansBuilder.builder()
            return spansBuilder.build()
        }
    }

}
