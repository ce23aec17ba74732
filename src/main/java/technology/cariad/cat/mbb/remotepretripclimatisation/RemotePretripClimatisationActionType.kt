/*
 * The climatisation actions a vehicle can be asked for.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.json.StringEnum

enum class RemotePretripClimatisationActionType(override val value: String) : StringEnum {
    START_CLIMATISATION("startClimatisation"),
    STOP_CLIMATISATION("stopClimatisation")
}
