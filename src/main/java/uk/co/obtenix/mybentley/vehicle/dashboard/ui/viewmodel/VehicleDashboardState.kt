/*
 * Immutable snapshot of the vehicle dashboard UI. It holds the vehicles, their pager pages, the
 * selected vehicle, which may be null, and the visibility flag.
 */
package uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel

import de.ixmevex.compose.widgets.PagerItems
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

data class VehicleDashboardState(
    val vehicleViewModels: List<VehicleViewModel>,
    val vehicleDashboardPagerItems: PagerItems<VehiclePagerItem>,
    val selectedVehicleViewModel: VehicleViewModel?,
    val isDashboardVisible: Boolean
)
