/*
 * The charging flap in the charger report: whether it is open and locked.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class FlapStatus(
    val flapState: String?,
    val lockState: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        flapState = jsonObject.optJSONObject("flapState")?.optString("content")?.ifEmpty { null },
        lockState = jsonObject.optJSONObject("lockState")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("flapState", flapState)
        .putOpt("lockState", lockState)

    companion object : JSONInstantiator<FlapStatus> {
        override fun fromJson(jsonObject: JSONObject): FlapStatus = FlapStatus(
            flapState = jsonObject.optString("flapState").ifEmpty { null },
            lockState = jsonObject.optString("lockState").ifEmpty { null }
        )
    }
}
