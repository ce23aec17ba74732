/*
 * Logged-in dashboard destination; next names a vehicle by VIN and may be null.
 */
package uk.co.obtenix.mybentley.common.domain

data class VehicleDashboard(val next: VehicleWithVIN?) : LoggedInTarget()
