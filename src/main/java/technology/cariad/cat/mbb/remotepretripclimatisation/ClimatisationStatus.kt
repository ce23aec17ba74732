/*
 * The climatisation state of the vehicle in the climater report: whether it heats, cools or is off,
 * and the minutes left.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class ClimatisationStatus(
    val climatisationState: String?,
    val remainingClimatisationTime: Int?,
    val climatisationReason: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        climatisationState = jsonObject.optJSONObject("climatisationState")?.optString("content")?.ifEmpty { null },
        remainingClimatisationTime = jsonObject.optJSONObject("remainingClimatisationTime")?.takeIf { it.has("content") }?.getInt("content"),
        climatisationReason = jsonObject.optJSONObject("climatisationReason")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("climatisationState", climatisationState)
        .putOpt("remainingClimatisationTime", remainingClimatisationTime)
        .putOpt("climatisationReason", climatisationReason)

    companion object : JSONInstantiator<ClimatisationStatus> {
        override fun fromJson(jsonObject: JSONObject): ClimatisationStatus = ClimatisationStatus(
            climatisationState = jsonObject.optString("climatisationState").ifEmpty { null },
            remainingClimatisationTime = if (jsonObject.has("remainingClimatisationTime")) jsonObject.getInt("remainingClimatisationTime") else null,
            climatisationReason = jsonObject.optString("climatisationReason").ifEmpty { null }
        )
    }
}
