/*
 * How long the vehicle needs to charge, as the route planner reports it: the minutes from the current
 * state of charge to full and to the target state of charge.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class ChargingDuration(
    val durationToFull: Int?,
    val durationToTarget: Int?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        durationToFull = jsonObject.optJSONObject("durationToFull")?.takeIf { it.has("content") }?.getInt("content"),
        durationToTarget = jsonObject.optJSONObject("durationToTarget")?.takeIf { it.has("content") }?.getInt("content")
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("durationToFull", durationToFull)
        .putOpt("durationToTarget", durationToTarget)

    companion object : JSONInstantiator<ChargingDuration> {
        override fun fromJson(jsonObject: JSONObject): ChargingDuration = ChargingDuration(
            durationToFull = if (jsonObject.has("durationToFull")) jsonObject.getInt("durationToFull") else null,
            durationToTarget = if (jsonObject.has("durationToTarget")) jsonObject.getInt("durationToTarget") else null
        )
    }
}
