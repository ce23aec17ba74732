/*
 * Classifies connector errors so phone entry can detect an invalid-number registration failure.
 */
@file:JvmName("VTSPhoneViewModelKt")

package uk.co.obtenix.mybentley.theftalarm.vts.ui.phone

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError

/**
 * True only for vehicle-tracking errors carrying RegistrationInvalidPhoneNumberFormat.
 */
internal fun BentleyError.isPhoneNumberInvalidError() = when {
    this is BentleyError.VehicleTracking && ((this.error) is VehicleTrackingError.RegistrationInvalidPhoneNumberFormat) -> true
    else -> false
}
