/*
 * Whether a window heating is on.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.json.StringEnum

enum class HeatingState(override val value: String) : StringEnum {
    ON("on"),
    OFF("off"),
    INVALID("invalid")
}
