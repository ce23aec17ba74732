/*
 * Starts internal spans with a chosen parent, links, and user ID or VIN attributes, then runs code
 * inside them. withSpan and inSuspendingSpan both start the span through startSpan and make it
 * current for their block. On any throw they mark the span as an error, record the exception and
 * rethrow. They always end the span.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import technology.cariad.cat.telemetry.attributes.UsecaseAttributes

fun Tracer.startSpan(
    spanName: String,
    relatedSpans: RelatedSpans,
    userId: String?,
    vin: String?,
    usecase: UsecaseAttributes?
): Span {
    val spanBuilder = spanBuilder(spanName).setSpanKind(SpanKind.INTERNAL)
    // Explicit nests the span under the given span within the current context. None makes it a
    // root. Inherit keeps the builder's default parent, which is the current context's span.
    when (val parent = relatedSpans.parentSpan) {
        is ParentSpanSpec.Explicit -> spanBuilder.setParent(Context.current().with(parent.span))
        ParentSpanSpec.None -> spanBuilder.setNoParent()
        ParentSpanSpec.Inherit -> {
        }
    }
    relatedSpans.linkedSpans.forEach { (spanContext, attributes) ->
        spanBuilder.addLink(spanContext, attributes)
    }
    userId?.let {
        val registry = TelemetryFeature.getAttributesRegistry()
        registry.setUserIdAttribute(spanBuilder, it)
    }
    vin?.let {
        val registry = TelemetryFeature.getAttributesRegistry()
        registry.setVinAttribute(spanBuilder, it)
    }
    // Registry defaults are applied last, after any user ID or VIN attribute.
    val registry = TelemetryFeature.getAttributesRegistry()
    registry.applyDefaults(spanBuilder)
    return spanBuilder.startSpan()
}

fun <T> Tracer.withSpan(
    spanName: String,
    relatedSpans: RelatedSpans = RelatedSpans.DEFAULT,
    userId: String? = null,
    vin: String? = null,
    usecase: UsecaseAttributes? = null,
    block: (Span) -> T
): T {
    val span = startSpan(spanName, relatedSpans, userId, vin, usecase)
    try {
        // The scope closes before the finally block ends the span, so the caller's context is
        // restored first.
        span.makeCurrent().use {
            return block(span)
        }
    } catch (error: Throwable) {
        // A null message becomes an empty status description.
        span.setStatus(StatusCode.ERROR, error.message ?: "")
        span.recordException(error)
        throw error
    } finally {
        span.end()
    }
}

suspend fun <T> Tracer.inSuspendingSpan(
    spanName: String,
    relatedSpans: RelatedSpans = RelatedSpans.DEFAULT,
    userId: String? = null,
    vin: String? = null,
    usecase: UsecaseAttributes? = null,
    block: suspend CoroutineScope.(Span) -> T
): T {
    val span = startSpan(spanName, relatedSpans, userId, vin, usecase)
    try {
        // The span travels in the coroutine context, so it stays current across suspension points
        // and thread switches inside the block.
        return withContext(span.asContextElement()) {
            block(this, span)
        }
    } catch (error: Throwable) {
        span.setStatus(StatusCode.ERROR, error.message ?: "")
        span.recordException(error)
        throw error
    } finally {
        span.end()
    }
}
