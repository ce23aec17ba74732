/*
 * Whether charging with the private charging current is switched on.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.utility.json.StringEnum

enum class PrivateCurrentState(override val value: String) : StringEnum {
    ON("on"),
    OFF("off")
}
