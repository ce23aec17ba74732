/*
 * Decodes a JSON object into a ChargerSettings.Reason via decodeStringEnum, as a function object
 * used through its single shared instance.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeStringEnum

private class ReasonDeserializer : ((JSONObject) -> ChargerSettings.Reason) {

    override fun invoke(json: JSONObject): ChargerSettings.Reason =
        json.decodeStringEnum<ChargerSettings.Reason>()

    companion object {
        val instance = ReasonDeserializer()
    }
}
