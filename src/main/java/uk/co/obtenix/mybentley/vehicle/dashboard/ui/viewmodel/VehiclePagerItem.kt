/*
 * One page of the vehicle pager. A page is either a vehicle, with its VIN, its image and the info
 * icon shown, or the single add-vehicle page without the icon.
 */
package uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel

import androidx.annotation.DrawableRes
import uk.co.obtenix.mybentley.R

sealed class VehiclePagerItem(
    val vin: String,
    @param:DrawableRes val iconRes: Int,
    val infoIconVisible: Boolean
) {

    class Vehicle(
        vin: String,
        iconRes: Int
    ) : VehiclePagerItem(vin, iconRes, true)

    data object AddVehicle : VehiclePagerItem("AddVehicle", R.drawable.ic_add_vehicle, false)
}
