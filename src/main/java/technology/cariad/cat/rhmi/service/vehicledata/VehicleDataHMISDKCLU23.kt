/*
 * Variant that reports no extended navigation support and does not require guidanceStateProperty;
 * all parsing is inherited.
 */
package technology.cariad.cat.rhmi.service.vehicledata

class VehicleDataHMISDKCLU23: VehicleDataHMISDK() {

    // region properties

    override val isExtendedNavigationSupported: Boolean
        get() = false

    override val requiredPropertyKeys: List<String?>?
        get() = listOf(
            "vehicleHeadingProperty",
            "locationProperty"
        )
    // endregion
}
