/*
 * Decodes a wireless-charging TemporaryDeactivation from a JSON object through decodeStringEnum,
 * like the other enum parsers; as a function value it plugs into any matching parser parameter.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeStringEnum

internal object TemporaryDeactivationParser : (JSONObject) -> ChargerSettings.WirelessChargingSettings.TemporaryDeactivation {
    override fun invoke(jsonObject: JSONObject): ChargerSettings.WirelessChargingSettings.TemporaryDeactivation {
        return (decodeStringEnum(ChargerSettings.WirelessChargingSettings.TemporaryDeactivation::class, jsonObject) as ChargerSettings.WirelessChargingSettings.TemporaryDeactivation)
    }
}
