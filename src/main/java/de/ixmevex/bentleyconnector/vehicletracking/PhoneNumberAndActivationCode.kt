/*
 * A serializable pair of a phone number and its activation code.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable

@Serializable
data class PhoneNumberAndActivationCode(
    val phoneNumber: PhoneNumber,
    val activationCode: String
)
