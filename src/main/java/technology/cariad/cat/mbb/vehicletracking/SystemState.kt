/*
 * The states the vehicle tracking system reports.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.utility.json.StringEnum

enum class SystemState(override val value: String) : StringEnum {
    ATTENDANCE("ATTENDANCE"),
    ALARM("ALARM"),
    THEFT("THEFT")
}
