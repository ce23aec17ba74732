/*
 * Adds a W3C traceparent header, built from an OpenTelemetry span context, to an HttpRequest;
 * requests without a valid context are returned unchanged.
 */
@file:JvmName("TelemetryHeaderKt")

package technology.cariad.cat.httpclient

import io.opentelemetry.api.trace.SpanContext

@Throws(ConnectorErrorOccurredException::class)
fun HttpRequest.withTraceparent(spanContext: SpanContext?): HttpRequest = if (spanContext != null && spanContext.isValid) {
    HttpRequest.Builder(this)
        .putHeader(
            header = Header(
                rawValue = "traceparent"
            ),
            value = spanContext.toTraceparent()
        )
        .build()
} else {
    this
}

/**
 * Joins version 00, the trace ID, the span ID and the flags as hex with hyphens.
 */
fun SpanContext.toTraceparent(): String = "00-$traceId-$spanId-${traceFlags.asHex()}"
