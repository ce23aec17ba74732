/*
 * Picks the backing tracer on each spanBuilder call. TelemetryFeature.currentTracer is always
 * preferred over this instance's own delegate.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.api.trace.Tracer
import java.util.concurrent.atomic.AtomicBoolean

// Starts with a no-op tracer and switches to the configured OpenTelemetry tracer once one is available.
internal class DelegatingTracer(
    private val instrumentationScopeName: String
) : Tracer {

    @Volatile
    private var delegate: Tracer =
        OpenTelemetry.noop().getTracer(instrumentationScopeName)

    private val tracerResolved = AtomicBoolean(false)

    override fun spanBuilder(spanName: String): SpanBuilder {

        val otel = TelemetryFeature.openTelemetry
        // Short-circuiting means getAndSet runs only when no global tracer exists and
        // OpenTelemetry is set. The delegate is therefore fetched at most once per instance, even
        // across threads.
        if (TelemetryFeature.currentTracer == null && otel != null && !tracerResolved.getAndSet(true)) {
            delegate = otel.getTracer(instrumentationScopeName)
        }

        // A tracer assigned to TelemetryFeature.tracer later still overrides the delegate.
        val resolved =
            TelemetryFeature.currentTracer ?: delegate

        return resolved.spanBuilder(spanName)
    }
}
