package de.ixmevex.bentleyconnector.punomination

import kotlinx.serialization.Serializable

/**
 * Data representation of a Primary User's nomination secret.
 *
 * @property vin The vehicle's VIN
 * @property secret The nomination secret
 * @property status Status of the secret
 * @property message Additional information about this status
 */
@Serializable
data class PUNominationSecret(val vin: String, val secret: String, val status: PUSecretStatus, val message: String)
