/*
 * Maps a raw integer car-to-phone mode onto the advertisement mode the app acts on. Several sleep,
 * awake and antenna-protection modes all become ready-for-parking-out.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

/**
 * Each branch compares this integer to a Car2PhoneMode constant's value. An integer that matches
 * no listed constant falls to UNKNOWN instead of throwing.
 */
internal fun Int.toCarAdvertisementMode(): CarAdvertisementMode {
    return when (this) {
        Car2PhoneMode.SLEEP.value -> CarAdvertisementMode.READY_FOR_PARKING_OUT

        Car2PhoneMode.BATTERY_PROTECTION_CAN.value -> CarAdvertisementMode.PLAY_PROTECTION

        Car2PhoneMode.MAIN_CONTROLLER_AWAKE_BUS_OFF.value -> CarAdvertisementMode.READY_FOR_PARKING_OUT

        Car2PhoneMode.MAIN_CONTROLLER_AWAKE_BUS_ON.value -> CarAdvertisementMode.READY_FOR_PARKING_OUT

        Car2PhoneMode.PAIRING_ACTIVE.value -> CarAdvertisementMode.READY_FOR_QR_CODE_PAIRING

        Car2PhoneMode.FUNCTION_ACTIVE.value -> CarAdvertisementMode.READY_FOR_PARKING_IN_OR_PARKING_OUT

        Car2PhoneMode.BATTERY_PROTECTION_ANTENNA.value -> CarAdvertisementMode.READY_FOR_PARKING_OUT

        else -> CarAdvertisementMode.UNKNOWN
    }
}

/**
 * What the car's advertisement says it is ready for.
 */
enum class CarAdvertisementMode {
    UNKNOWN,
    READY_FOR_QR_CODE_PAIRING,
    READY_FOR_PARKING_OUT,
    READY_FOR_PARKING_IN_OR_PARKING_OUT,
    PLAY_PROTECTION;

    /** Whether the car advertises that it is ready for a parking maneuver. */
    val isCarReadyForRPA: Boolean
        get() = this == READY_FOR_PARKING_OUT || this == READY_FOR_PARKING_IN_OR_PARKING_OUT
}
