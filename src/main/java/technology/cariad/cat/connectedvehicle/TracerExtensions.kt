/*
 * Ties the Result type to OpenTelemetry spans: a suspending block runs in a span, and a returned
 * Failure sets ERROR status and records the error with its context.
 */
package technology.cariad.cat.connectedvehicle

import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.api.trace.Tracer
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.telemetry.RelatedSpans
import technology.cariad.cat.telemetry.inSuspendingSpan
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

/**
 * Runs [block] inside a span and marks the span as failed when the block returns a [Failure].
 */
internal suspend fun <R> Tracer.inSuspendingSpanWithResult(
    spanName: String,
    relatedSpans: RelatedSpans = RelatedSpans.DEFAULT,
    block: suspend CoroutineScope.(span: Span) -> Result<R, ConnectedVehicle.Error>
): Result<R, ConnectedVehicle.Error> =
    inSuspendingSpan(
        spanName = spanName,
        relatedSpans = relatedSpans
    ) { span ->
        val result = block(span)
        // Only a Failure changes the span here; a success passes through untouched.
        if (result is Failure) {
            span.setStatus(StatusCode.ERROR, result.error.description)
            span.recordError(result.error)
        }
        // The result is returned unchanged, so callers still handle the failure themselves.
        result
    }

/**
 * Records [error] as an exception on the span, with each context entry as an attribute.
 */
fun Span.recordError(error: ContextualizedError) {
    val attributesBuilder = Attributes.builder()
    // Each context key becomes an attribute named by its rawValue; a missing or null value is
    // stored as the string "null" by toString.
    for (key in error.context.keys) {
        attributesBuilder.put(
            key.rawValue,
            error.context[key].toString()
        )
    }
    // The recorded exception carries the error's class name as message and its underlying
    // throwable as cause.
    this.recordException(
        SpanException(error), attributesBuilder.build()
    )
}
