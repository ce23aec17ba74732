/*
 * The raw car-to-phone modes of the car's advertisement, each with its wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class Car2PhoneMode(val value: Int) {
    SLEEP(0),
    BATTERY_PROTECTION_CAN(1),
    MAIN_CONTROLLER_AWAKE_BUS_OFF(2),
    MAIN_CONTROLLER_AWAKE_BUS_ON(3),
    PAIRING_ACTIVE(4),
    FUNCTION_ACTIVE(5),
    BATTERY_PROTECTION_ANTENNA(7)
}
