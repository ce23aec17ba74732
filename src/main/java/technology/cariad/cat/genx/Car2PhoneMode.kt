/*
 * Wraps a raw car-to-phone mode integer, and the companion holds the known named values.
 */
package technology.cariad.cat.genx

/**
 * As a data class it accepts any raw value and compares by rawValue, so Car2PhoneMode(4) equals
 * pairingActive and invalid uses -1.
 */
data class Car2PhoneMode(val rawValue: Int) {
    companion object {
        val sleep = Car2PhoneMode(0)
        val batteryProtectionCan = Car2PhoneMode(1)
        val mainControllerAwakeBusOff = Car2PhoneMode(2)
        val mainControllerAwakeBusOn = Car2PhoneMode(3)
        val batteryProtectionAntenna = Car2PhoneMode(7)
        val functionActive = Car2PhoneMode(5)
        val pairingActive = Car2PhoneMode(4)

        val invalid = Car2PhoneMode(-1)
    }
}
