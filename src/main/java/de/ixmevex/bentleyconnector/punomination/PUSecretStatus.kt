/*
 * Where a primary-user nomination secret stands, as the nomination service reports it.
 */
package de.ixmevex.bentleyconnector.punomination

import kotlinx.serialization.Serializable

@Serializable
enum class PUSecretStatus {
    CREATED,
    PROCESSING,
    ASSIGNED,
    ASSIGN_ERROR
}
