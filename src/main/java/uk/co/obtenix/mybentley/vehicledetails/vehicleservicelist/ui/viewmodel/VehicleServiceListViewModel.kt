/*
 * The services of one vehicle that the user may switch on or off, one row each, in the order of
 * DeactivatableServiceType; a service the vehicle does not offer is left out. The extension
 * findMbbService resolves the vehicle-side service object behind each deactivatable service type. The mapping
 * walks the vehicle's optional services tree, so any missing link gives null rather than an
 * exception until the final cast.
 */
package uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel

import technology.cariad.cat.mbb.MBBService
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.DeactivatableService
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.serviceName
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel.DeactivatableServiceType

class VehicleServiceListViewModel(val vehicle: Vehicle) {

    enum class DeactivatableServiceType {
        THEFT_ALARM, RLU, CAR_FINDER, STATUS_REPORT, VALET_ALERT, SPEED_ALERT, GEOFENCING, RHF, RAH, RBC, RPC, RTS
    }

    val services: List<DeactivatableService>
        get() = DeactivatableServiceType.entries
            .filter { runCatching { it.findMbbService(vehicle) }.isSuccess }
            .map { DeactivatableService(it.serviceName(), DeactivatableServiceViewModel(vehicle, it)) }
}

fun DeactivatableServiceType.findMbbService(vehicle: Vehicle): MBBService {
    val service = when (this) {
        DeactivatableServiceType.THEFT_ALARM -> vehicle.services?.dwaService?.mbbService
        DeactivatableServiceType.RLU -> vehicle.services?.rluService?.mbbService
        DeactivatableServiceType.CAR_FINDER -> vehicle.services?.carFinderService?.mbbService
        DeactivatableServiceType.STATUS_REPORT -> vehicle.services?.vsrService?.mbbService
        // The three alert types sit one level deeper, inside the alerts aggregate.
        DeactivatableServiceType.VALET_ALERT -> vehicle.services?.alertsAggregateService?.valetAlertService?.mbbService
        DeactivatableServiceType.SPEED_ALERT -> vehicle.services?.alertsAggregateService?.speedAlertService?.mbbService
        DeactivatableServiceType.GEOFENCING -> vehicle.services?.alertsAggregateService?.geofencingService?.mbbService
        DeactivatableServiceType.RHF -> vehicle.services?.rhfService?.mbbService
        DeactivatableServiceType.RAH -> vehicle.services?.rahService?.mbbService
        // RBC and RPC read differently named properties instead of mbbService.
        DeactivatableServiceType.RBC -> vehicle.services?.rbcService?.remoteBatteryChargeService
        DeactivatableServiceType.RPC -> vehicle.services?.rpcService?.climatisationService
        DeactivatableServiceType.RTS -> vehicle.services?.rtsService?.mbbService
    }
    // Casting null to the non-null MBBService throws, so callers must ask only for services the
    // vehicle has.
    return service as MBBService
}
