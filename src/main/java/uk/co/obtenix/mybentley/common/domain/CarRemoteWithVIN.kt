package uk.co.obtenix.mybentley.common.domain

/**
 * Car remote destination bound to a VIN, with an optional deeper target.
 */
data class CarRemoteWithVIN(override val vin: String, val target: CarRemoteTarget?) : AppNavigationEventTargetWithVin
