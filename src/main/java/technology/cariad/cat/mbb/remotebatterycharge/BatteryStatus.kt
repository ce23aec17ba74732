/*
 * The battery of the vehicle in the charger report: its state of charge in percent and the minutes
 * left until it is charged.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class BatteryStatus(
    val stateOfCharge: Int?,
    val remainingChargingTime: Int?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        stateOfCharge = jsonObject.optJSONObject("stateOfCharge")?.takeIf { it.has("content") }?.getInt("content"),
        remainingChargingTime = jsonObject.optJSONObject("remainingChargingTime")?.takeIf { it.has("content") }?.getInt("content")
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("stateOfCharge", stateOfCharge)
        .putOpt("remainingChargingTime", remainingChargingTime)

    companion object : JSONInstantiator<BatteryStatus> {
        override fun fromJson(jsonObject: JSONObject): BatteryStatus = BatteryStatus(
            stateOfCharge = if (jsonObject.has("stateOfCharge")) jsonObject.getInt("stateOfCharge") else null,
            remainingChargingTime = if (jsonObject.has("remainingChargingTime")) jsonObject.getInt("remainingChargingTime") else null
        )
    }
}
