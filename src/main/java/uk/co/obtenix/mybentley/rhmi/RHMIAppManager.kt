package uk.co.obtenix.mybentley.rhmi

import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager

// Falls back to the account's first vehicle only while the availability checks are disabled.
val Vehicle.vehicle: uk.co.obtenix.mybentley.vehicle.Vehicle?
    get() {
        val trackedVehicles = LoginManager.currentAccount?.vehicleManager?.vehicles

        return trackedVehicles?.firstOrNull { it.vin == vin }
            ?: trackedVehicles?.firstOrNull().takeIf {
                Preferences.Gem.disableRhmiAvailabilityChecks.value
            }
    }
