/*
 * Maps a push notification to the current account's vehicle by VIN, then to that vehicle's
 * user-facing title. The result is null when there is no account or no match.
 */
package uk.co.obtenix.mybentley.push

import technology.cariad.cat.mbb.push.MBBPushNotification

import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.userFacingVehicleTitle

/**
 * The first vehicle with a matching VIN wins.
 */
fun MBBPushNotification<*>.findVehicle(): Vehicle? {
    return LoginManager.currentUserAccount
        ?.vehicleManager
        ?.vehicles
        ?.firstOrNull { it.vin == this@findVehicle.vin }
}

/**
 * userFacingVehicleTitle is read without a safe call, so it is defined on the nullable
 * bentleyVehicle type.
 */
fun MBBPushNotification<*>.getVehicleTitle(): String? {
    return findVehicle()
        ?.bentleyVehicle
        .userFacingVehicleTitle()
}
