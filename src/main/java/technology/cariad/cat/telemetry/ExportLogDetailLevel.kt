/*
 * How much detail exported telemetry logs carry; TelemetryFeatureFlags starts at DEFAULT.
 */
package technology.cariad.cat.telemetry

enum class ExportLogDetailLevel {
    DEFAULT,
}
