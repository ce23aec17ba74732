package uk.co.obtenix.mybentley.common.domain

/**
 * Logged-in target that may continue to one vehicle's car remote destination.
 */
data class CarRemote(val next: CarRemoteWithVIN?) : LoggedInTarget()
