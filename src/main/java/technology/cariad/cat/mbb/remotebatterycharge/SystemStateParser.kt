/*
 * Decodes a wireless-charging SystemState from a JSON object through decodeStringEnum; as a
 * function value it fits any (JSONObject) -> SystemState parser parameter.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeStringEnum

internal object SystemStateParser : (JSONObject) -> ChargerSettings.WirelessChargingSettings.SystemState {
    override fun invoke(jsonObject: JSONObject): ChargerSettings.WirelessChargingSettings.SystemState {
        return (decodeStringEnum(ChargerSettings.WirelessChargingSettings.SystemState::class, jsonObject) as ChargerSettings.WirelessChargingSettings.SystemState)
    }
}
