/*
 * Turns deactivatable-service values into user-facing strings by way of string resources. Each
 * function maps an enum value to a resource id with an exhaustive when, then formats it through
 * getFormattedString. Because the when is exhaustive, adding an enum constant fails compilation
 * until a resource is mapped here.
 */
package uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.DeactivatableServiceViewModel
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel.DeactivatableServiceType

/**
 * Builds the confirmation text for activating or deactivating a service, with serviceName as the
 * format argument. For example, the theft alarm's name is filled into the activate message.
 */
private fun buildPurposeMessage(purpose: DeactivatableServiceViewModel.Purpose, serviceName: String): String {
    val messageRes = when (purpose) {
        DeactivatableServiceViewModel.Purpose.ACTIVATE -> R.string.vehicle_service_activate_message
        DeactivatableServiceViewModel.Purpose.DEACTIVATE -> R.string.vehicle_service_deactivate_message
    }
    return getFormattedString(messageRes, serviceName)
}

/**
 * Gives the display name for a service type, fit to pass as the serviceName argument of
 * buildPurposeMessage.
 */
fun DeactivatableServiceType.serviceName(): String {
    val nameRes = when (this) {
        DeactivatableServiceType.THEFT_ALARM -> R.string.vehicle_service_name_theft_alarm
        DeactivatableServiceType.RLU -> R.string.vehicle_service_name_remote_lock_unlock
        DeactivatableServiceType.CAR_FINDER -> R.string.vehicle_service_name_car_finder
        DeactivatableServiceType.STATUS_REPORT -> R.string.vehicle_service_name_status_report
        DeactivatableServiceType.VALET_ALERT -> R.string.vehicle_service_name_valet_alert
        DeactivatableServiceType.SPEED_ALERT -> R.string.vehicle_service_name_speed_alert
        DeactivatableServiceType.GEOFENCING -> R.string.vehicle_service_name_geofencing
        DeactivatableServiceType.RHF -> R.string.vehicle_service_name_remote_honk_and_flash
        DeactivatableServiceType.RAH -> R.string.vehicle_service_name_remote_heating
        DeactivatableServiceType.RBC -> R.string.vehicle_service_name_remote_battery_charge
        DeactivatableServiceType.RPC -> R.string.vehicle_service_name_remote_climatisation
        DeactivatableServiceType.RTS -> R.string.vehicle_service_name_remote_trip_statistics
    }
    return getFormattedString(nameRes)
}
