/*
 * The charging plug in the charger report: whether it is connected and locked.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class PlugStatus(
    val plugState: String?,
    val lockState: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        plugState = jsonObject.optJSONObject("plugState")?.optString("content")?.ifEmpty { null },
        lockState = jsonObject.optJSONObject("lockState")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("plugState", plugState)
        .putOpt("lockState", lockState)

    companion object : JSONInstantiator<PlugStatus> {
        override fun fromJson(jsonObject: JSONObject): PlugStatus = PlugStatus(
            plugState = jsonObject.optString("plugState").ifEmpty { null },
            lockState = jsonObject.optString("lockState").ifEmpty { null }
        )
    }
}
