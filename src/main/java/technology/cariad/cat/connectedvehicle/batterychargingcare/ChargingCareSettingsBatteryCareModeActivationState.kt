/*
 * The known activation states of the battery care mode, each with the exact string the backend
 * uses for it; ChargingCareSettingsBatteryCareModeStatus matches incoming strings against all().
 */
package technology.cariad.cat.connectedvehicle.batterychargingcare

enum class ChargingCareSettingsBatteryCareModeActivationState(private val value: String) {
    ACTIVATED("activated"),
    DEACTIVATED("deactivated");

    fun rawValue(): String = value

    companion object {
        fun all(): List<ChargingCareSettingsBatteryCareModeActivationState> = entries
    }
}
