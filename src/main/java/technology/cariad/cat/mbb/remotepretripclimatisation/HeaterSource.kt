/*
 * The heaters that can warm the vehicle: the electric heater, the auxiliary heater, or whichever
 * the vehicle chooses.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.json.StringEnum

enum class HeaterSource(override val value: String) : StringEnum {
    AUTOMATIC("automatic"),
    ELECTRIC("electric"),
    AUXILIARY("auxiliary")
}
