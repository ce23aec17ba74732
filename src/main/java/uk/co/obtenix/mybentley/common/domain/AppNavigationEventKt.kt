/*
 * Makes sure the vehicle named by a navigation target's VIN is the selected one before navigation
 * continues.
 */
package uk.co.obtenix.mybentley.common.domain

import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.login.LoginManager

private fun isVinSelected(vin: String): Boolean {
    return LoginManager.currentUserAccount?.vehicleManager?.selectedVehicle?.value?.vin == vin
}

/**
 * Returns true if the VIN was already selected or has just been selected. Returns false, with a
 * log line, when no account is logged in or its vehicle manager has no such vehicle.
 */
internal fun selectVehicleForTarget(target: AppNavigationEventTargetWithVin): Boolean {
    val targetVehicleIsAvailable = LoginManager.currentUserAccount?.vehicleManager?.findVehicle(target.vin) != null

    return if (isVinSelected(target.vin)) {
        true
    }
    else if (!targetVehicleIsAvailable) {
        L.logWarn { "selectCorrectVehicleForTarget: Trying to navigate to a vehicle that does not exist." }
        false
    } else {
        LoginManager.currentUserAccount?.vehicleManager?.selectVehicle(target.vin)
        true
    }
}
