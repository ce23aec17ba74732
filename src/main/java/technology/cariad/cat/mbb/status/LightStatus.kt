/*
 * The parking light state of a status report.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.json.IntEnum

enum class LightStatus(override val value: Int) : IntEnum {
    UNSUPPORTED(0),
    INVALID(1),
    OFF(2),
    LEFT(3),
    RIGHT(4),
    BOTH(5)
}
