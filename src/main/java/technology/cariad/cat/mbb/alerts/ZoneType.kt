/*
 * Whether a geofence zone is one the vehicle should stay in (green) or keep out of (red).
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.utility.json.StringEnum

enum class ZoneType(override val value: String) : StringEnum {
    GREEN("green"),
    RED("red")
}
