/*
 * The ignition clamp state of the vehicle in a status report.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.json.StringEnum

enum class ClampStatus(override val value: String) : StringEnum {
    OFF("off"),
    ON("on"),
    ENGINE_RUNNING("engineRunning")
}
