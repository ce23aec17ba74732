/*
 * Decodes a ChargeMode from a JSON object through decodeStringEnum; as a function object it can be
 * passed straight in as a parser.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeStringEnum

internal object ChargeModeParser : (JSONObject) -> ChargerSettings.ChargeMode {
    override fun invoke(jsonObject: JSONObject): ChargerSettings.ChargeMode {
        return (decodeStringEnum(ChargerSettings.ChargeMode::class, jsonObject) as ChargerSettings.ChargeMode)
    }
}
