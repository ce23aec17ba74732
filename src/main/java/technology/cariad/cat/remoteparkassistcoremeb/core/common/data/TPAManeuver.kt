/*
 * Maneuver entry with an optional name, parking slot id and selection flag.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

data class TPAManeuver(
    val name: String?,
    val parkingSlotId: Int,
    val isSelected: Boolean
)
