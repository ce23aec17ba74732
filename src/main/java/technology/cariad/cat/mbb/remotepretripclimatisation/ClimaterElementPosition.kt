/*
 * The seat zones whose climatisation can be switched on and off on their own.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.json.StringEnum

enum class ClimaterElementPosition(override val value: String) : StringEnum {
    FRONT_LEFT("frontLeft"),
    FRONT_RIGHT("frontRight"),
    REAR_LEFT("rearLeft"),
    REAR_RIGHT("rearRight")
}
