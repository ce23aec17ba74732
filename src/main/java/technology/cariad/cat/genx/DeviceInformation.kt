/*
 * Immutable value holder describing the phone, app, manufacturer, model and versions.
 */
package technology.cariad.cat.genx

data class DeviceInformation(
    val phoneName: String,
    val appName: String,
    val manufacturerName: String,
    val modelName: String,
    val swVersion: String,
    val appVersion: String
)
