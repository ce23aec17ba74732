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

        val location = provider.navigationLocation
        if (location != lastLocation) {
            lastLocation = location
            vehicleDataLocationChangedHandler(location)
        }

        val heading = provider.vehicleHeading
        if (heading != lastHeading) {
            lastHeading = heading
            vehicleDataHeadingChangedHandler(heading)
        }

        val guidance = provider.navigationGuidance
        if (guidance != lastGuidance) {
            lastGuidance = guidance
            vehicleDataGuidanceChangedHandler(guidance)
        }
    }

    override val isExtendedNavigationSupported: Boolean
        get() = provider.isExtendedNavigationSupported

    override val navigationLocation: VehicleDataNavigationLocation?
        get() = lastLocation

    override val navigationGuidance: VehicleDataNavigationGuidance
        get() = lastGuidance

    override val stopOvers: List<VehicleDataNavigationDestination?>
        get() = lastGuidance.stopOvers

    override val finalDestinationETA: VehicleDataNavigationETA?
        get() = lastGuidance.finalDestinationETA

    override val guidancePropertyKeys: List<String?>?
        get() = provider.guidancePropertyKeys

    override val isGuidanceActive: Boolean
        get() = lastGuidance.isActive

    override val vehicleHeading: VehicleDataNavigationHeading?
        get() = lastHeading

    override val requiredPropertyKeys: List<String?>?
        get() = provider.requiredPropertyKeys

    override val nextDestinationETA: VehicleDataNavigationETA?
        get() = lastGuidance.nextDestinationETA

    override val finalDestination: VehicleDataNavigationDestination?
        get() = lastGuidance.finalDestination

    /**
     * Data the vehicle delivered, answering a request or a subscription.
     */
    fun handleData(values: Map<String, Any>) = putValues(values)

    /**
     * The required keys are subscribed to; the guidance keys are polled.
     */
    fun subscriptionKeys(): List<String> = requiredPropertyKeys.orEmpty().filterNotNull()

    fun pollingKeys(): List<String> = guidancePropertyKeys.orEmpty().filterNotNull()

    fun isPollingRequired(): Boolean = pollingKeys().isNotEmpty()
}
