/*
 * Process-wide holder for the OpenTelemetry instance, an optional tracer, the feature flags and
 * the attributes registry. getTracer returns DelegatingTracer wrappers that read openTelemetry and
 * currentTracer on every span start. This lets callers obtain tracers before either field is set.
 */
package technology.cariad.cat.telemetry

import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.api.trace.Tracer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.telemetry.attributes.AttributesRegistry

object TelemetryFeature {
    @Volatile
    var openTelemetry: OpenTelemetry? = null

    @Volatile
    var tracer: Tracer? = null

    /**
     * Starts with retry-with-persistence on and the default export detail level. Collectors
     * receive each newly assigned value.
     */
    val featureFlags: MutableStateFlow<TelemetryFeatureFlags> = MutableStateFlow(
        TelemetryFeatureFlags(
            isRetryWithPersistenceEnabled = true,
            exportLogDetailLevel = ExportLogDetailLevel.DEFAULT
        )
    )

    val tracingUuidKey: String = "cat.tracing.uuid"

    @Volatile
    private var attributesRegistry: StateFlow<AttributesRegistry> =
        MutableStateFlow(AttributesRegistry.defaultRegistry)

    @JvmStatic
    val currentTracer: Tracer?
        get() = tracer

    internal fun getAttributesRegistry(): AttributesRegistry {
        return attributesRegistry.value
    }

    fun getTracer(instrumentationScopeName: String): Tracer {
        return DelegatingTracer(instrumentationScopeName)
    }
}
