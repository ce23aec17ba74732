/*
 * The numbers of the departure timers a vehicle holds.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.utility.json.IntEnum

enum class TimerId(override val value: Int) : IntEnum {
    TIMER_1(1),
    TIMER_2(2),
    TIMER_3(3),
    TIMER_4(4)
}
