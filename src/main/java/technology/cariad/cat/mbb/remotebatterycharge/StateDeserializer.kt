/*
 * Decodes a JSON object into a ChargerSettings.State via decodeStringEnum, as a function object
 * used through its single shared instance.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.decodeStringEnum

private class StateDeserializer : ((JSONObject) -> ChargerSettings.State) {

    override fun invoke(json: JSONObject): ChargerSettings.State =
        json.decodeStringEnum<ChargerSettings.State>()

    companion object {
        val instance = StateDeserializer()
    }
}
