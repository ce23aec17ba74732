/*
 * The colour of a vehicle registered for tracking. Each constant is sent and read under its own
 * name.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
enum class VehicleColor {
    BEIGE, BLACK, BLUE, BRONZE, BURGUNDY, GOLD, GRAY, GREEN, MAGENTA, MAROON, OLIVE, ORANGE, PINK,
    PURPLE, RED, SAND, SILVER, WHITE, YELLOW;

    fun jsonValue(): String = name
}
