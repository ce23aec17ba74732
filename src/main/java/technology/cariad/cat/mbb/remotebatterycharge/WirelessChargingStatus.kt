/*
 * The wireless charging of the vehicle in the charger report: its state and the parking position.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class WirelessChargingStatus(
    val wirelessChargingState: String?,
    val parkingPosition: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        wirelessChargingState = jsonObject.optJSONObject("wirelessChargingState")?.optString("content")?.ifEmpty { null },
        parkingPosition = jsonObject.optJSONObject("parkingPosition")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("wirelessChargingState", wirelessChargingState)
        .putOpt("parkingPosition", parkingPosition)

    companion object : JSONInstantiator<WirelessChargingStatus> {
        override fun fromJson(jsonObject: JSONObject): WirelessChargingStatus = WirelessChargingStatus(
            wirelessChargingState = jsonObject.optString("wirelessChargingState").ifEmpty { null },
            parkingPosition = jsonObject.optString("parkingPosition").ifEmpty { null }
        )
    }
}
