/*
 * One charging profile: its id and name and the position it applies to, as the charging profiles
 * status lists them.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val id: Long,
    val name: String,
    val position: Position? = null,
)
