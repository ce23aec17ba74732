/*
 * Immutable snapshot of telemetry switches, published through TelemetryFeature.featureFlags.
 */
package technology.cariad.cat.telemetry

data class TelemetryFeatureFlags(
    val isRetryWithPersistenceEnabled: Boolean,
    val exportLogDetailLevel: ExportLogDetailLevel
)
