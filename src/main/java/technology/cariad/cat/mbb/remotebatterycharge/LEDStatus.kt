/*
 * The charging LED of the vehicle in the charger report: its colour and state.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class LEDStatus(
    val ledColor: String?,
    val ledState: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        ledColor = jsonObject.optJSONObject("ledColor")?.optString("content")?.ifEmpty { null },
        ledState = jsonObject.optJSONObject("ledState")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("ledColor", ledColor)
        .putOpt("ledState", ledState)

    companion object : JSONInstantiator<LEDStatus> {
        override fun fromJson(jsonObject: JSONObject): LEDStatus = LEDStatus(
            ledColor = jsonObject.optString("ledColor").ifEmpty { null },
            ledState = jsonObject.optString("ledState").ifEmpty { null }
        )
    }
}
