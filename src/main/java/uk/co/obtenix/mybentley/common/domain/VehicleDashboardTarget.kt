/*
 * Sealed base for the optional steps inside a VehicleWithVIN dashboard target.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class VehicleDashboardTarget : AppNavigationEventTarget
