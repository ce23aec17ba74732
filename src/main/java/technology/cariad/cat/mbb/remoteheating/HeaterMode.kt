/*
 * The modes the auxiliary heater can run in.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.utility.json.StringEnum

enum class HeaterMode(override val value: String) : StringEnum {
    COMFORT("comfort"),
    ECONOMY("economy")
}
