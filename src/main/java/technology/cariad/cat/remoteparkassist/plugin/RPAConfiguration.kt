/*
 * Set up by the host app; the touch grid and split-screen flags are off by default, and the
 * platforms have a default set.
 */
package technology.cariad.cat.remoteparkassist.plugin

data class RPAConfiguration(
    val appName: String,
    val appVersion: String,
    val customScreenCreator: RPAScreenCreator,
    val showTouchPositionGrid: Boolean = false,
    val disableSplitScreenCheck: Boolean = false,
    val enabledVehiclePlatforms: Set<VehiclePlatform> = VehiclePlatform.defaultPlatforms()
)
