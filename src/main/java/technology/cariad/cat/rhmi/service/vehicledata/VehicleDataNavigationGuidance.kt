package technology.cariad.cat.rhmi.service.vehicledata

/**
 * Details about the current navigation including stop overs.
 *
 * @property isActive Whenever the navigation is currently active.
 * @property finalDestination Final destination of the current navigation when provided.
 * @property stopOvers Located intermediate stops on the current navigation.
 * @property nextDestinationETA Estimated time of arrival information of the next destination.
 * @property finalDestinationETA Estimated time of arrival information of the final destination.
 */
data class VehicleDataNavigationGuidance(
    val isActive: Boolean = false,
    val stopOvers: List<VehicleDataNavigationDestination?> = emptyList(),
    val nextDestinationETA: VehicleDataNavigationETA? = null,
    val finalDestination: VehicleDataNavigationDestination? = null,
    val finalDestinationETA: VehicleDataNavigationETA? = null
)
