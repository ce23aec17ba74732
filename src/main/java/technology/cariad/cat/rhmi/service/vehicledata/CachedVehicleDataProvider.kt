/*
 * Wraps another VehicleDataProvider. Each putValues() call forwards the raw values, then re-reads
 * location, heading and guidance, and fires the matching handler only when a value differs, by
 * equals, from the last one seen. The navigation getters answer from these cached snapshots
 * instead of asking the wrapped provider. Support flags and property key lists are delegated
 * directly.
 */
package technology.cariad.cat.rhmi.service.vehicledata

class CachedVehicleDataProvider(
    private val provider: VehicleDataProvider,
    private val vehicleDataLocationChangedHandler: (VehicleDataNavigationLocation?) -> Unit,
    private val vehicleDataHeadingChangedHandler: (VehicleDataNavigationHeading?) -> Unit,
    private val vehicleDataGuidanceChangedHandler: (VehicleDataNavigationGuidance) -> Unit
) : VehicleDataProvider {

    /**
     * Starts at null, so a first update whose location is also null fires no handler; heading
     * behaves the same way.
     */
    private var lastLocation: VehicleDataNavigationLocation? = null
    private var lastHeading: VehicleDataNavigationHeading? = null
    /**
     * Starts as a default guidance object, so incoming guidance equal to the default fires
     * nothing, and every guidance-based getter reads this default until the first putValues().
     */
    private var lastGuidance: VehicleDataNavigationGuidance = VehicleDataNavigationGuidance()

    override fun putValues(values: Map<String, Any>) {
        // Must run before the reads below so that they see the new values; the handlers then fire
        // in the order location, heading, guidance.
        provider.putValues(values)

        val location = provider.getNavigationLocation()
        if (location != lastLocation) {
            lastLocation = location
            vehicleDataLocationChangedHandler(location)
        }

        val heading = provider.getVehicleHeading()
        if (heading != lastHeading) {
            lastHeading = heading
            vehicleDataHeadingChangedHandler(heading)
        }

        val guidance = provider.getNavigationGuidance()
        if (guidance != lastGuidance) {
            lastGuidance = guidance
            vehicleDataGuidanceChangedHandler(guidance)
        }
    }

    override fun isExtendedNavigationSupported(): Boolean =
        provider.isExtendedNavigationSupported()

    override fun getNavigationLocation(): VehicleDataNavigationLocation? =
        lastLocation

    override fun getNavigationGuidance() = lastGuidance

    override fun getStopOvers(): List<VehicleDataNavigationDestination> = lastGuidance.stopOvers

    override fun getFinalDestinationETA(): VehicleDataNavigationETA? =
        lastGuidance.finalDestinationETA

    override fun getPropertyKeys(): List<String> = provider.getPropertyKeys()

    override fun isGuidanceActive(): Boolean = lastGuidance.isActive

    override fun getVehicleHeading(): VehicleDataNavigationHeading? = lastHeading

    override fun getRequiredPropertyKeys(): List<String> = provider.getRequiredPropertyKeys()

    override fun getNextDestinationETA(): VehicleDataNavigationETA? =
        lastGuidance.nextDestinationETA

    override fun getFinalDestination(): VehicleDataNavigationDestination? =
        lastGuidance.finalDestination
}
