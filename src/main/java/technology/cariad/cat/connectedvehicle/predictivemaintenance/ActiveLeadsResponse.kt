/*
 * Holds the leads list decoded from an active leads response body.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import kotlinx.serialization.Serializable

@Serializable
data class ActiveLeadsResponse(val leads: List<Lead>)
