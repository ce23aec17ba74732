/*
 * Whether smart charging is switched on.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.utility.json.StringEnum

enum class SmartChargingState(override val value: String) : StringEnum {
    ON("on"),
    OFF("off")
}
