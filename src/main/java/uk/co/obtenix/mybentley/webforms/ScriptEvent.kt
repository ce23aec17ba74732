/*
 * Parses messages sent from web form JavaScript into ScriptEvent singletons. fromJson reads the
 * "type" field of a JSON object and maps known strings to objects. Malformed JSON is logged and
 * gives null, and a missing or unknown type also gives null, so callers must treat null as a
 * message to ignore.
 */
package uk.co.obtenix.mybentley.webforms

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.optStringOrNull

sealed class ScriptEvent {

    object Cancel: ScriptEvent()
    object Dashboard: ScriptEvent()
    object Resize: ScriptEvent()
    object Submit: ScriptEvent()
    object PageSuccess: ScriptEvent()
    object Ready: ScriptEvent()
    object ContractAccepted: ScriptEvent()

    companion object {

        fun fromJson(string: String): ScriptEvent? {
            val type = try {
                JSONObject(string).optStringOrNull("type")
            }
            catch (e: JSONException) {
                L.logWarn(e) { "fromJson(): Received Exception while deserializing JavaScript event." }
                return null
            }

            // Matching is exact and case-sensitive, so "Submit" or "page_success" give null.
            return when(type) {
                "cancel" -> Cancel
                "dashboard" -> Dashboard
                "resize" -> Resize
                "submit" -> Submit
                "page.success" -> PageSuccess
                "ready" -> Ready
                "contract.accepted" -> ContractAccepted
                else -> null
            }
        }
    }
}
