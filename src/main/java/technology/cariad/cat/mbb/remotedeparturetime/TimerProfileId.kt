/*
 * The numbers of the timer profiles a vehicle holds.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.utility.json.IntEnum

enum class TimerProfileId(override val value: Int) : IntEnum {
    PROFILE_1(1),
    PROFILE_2(2),
    PROFILE_3(3),
    PROFILE_4(4)
}
