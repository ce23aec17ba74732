/*
 * Adds a check that is true only for a vehicle-tracking BentleyError whose cause is an invalid
 * registration activation code, and false for every other error.
 */
@file:JvmName("VTSRegistrationVerificationViewModelKt")

package uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError

fun BentleyError.isInvalidActivationCodeError() =
    this is BentleyError.VehicleTracking && this.error is VehicleTrackingError.RegistrationInvalidActivationCode
