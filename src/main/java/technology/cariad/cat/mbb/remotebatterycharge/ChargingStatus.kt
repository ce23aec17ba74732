/*
 * The charging state of the vehicle in the charger report: whether and how it charges, and why.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * The four fields stay raw strings rather than enums, so any value the backend sends is kept as it
 * is. A missing object, missing "content" or empty string all give null.
 */
data class ChargingStatus(
    val chargingState: String?,
    val chargingMode: String?,
    val chargingReason: String?,
    val externalPowerSupplyState: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        chargingState = jsonObject.optJSONObject("chargingState")?.optString("content")?.ifEmpty { null },
        chargingMode = jsonObject.optJSONObject("chargingMode")?.optString("content")?.ifEmpty { null },
        chargingReason = jsonObject.optJSONObject("chargingReason")?.optString("content")?.ifEmpty { null },
        externalPowerSupplyState = jsonObject.optJSONObject("externalPowerSupplyState")?.optString("content")?.ifEmpty { null }
    )

    /**
     * The flat form drops the "content" wrappers, and putOpt leaves null fields out. The result is
     * therefore the shape fromJson reads, not the backend shape.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putOpt("chargingState", chargingState)
        .putOpt("chargingMode", chargingMode)
        .putOpt("chargingReason", chargingReason)
        .putOpt("externalPowerSupplyState", externalPowerSupplyState)

    /**
     * fromJson reads that flat form. Each missing or empty key becomes null.
     */
    companion object : JSONInstantiator<ChargingStatus> {
        // For example, {"chargingState":"charging"} gives chargingState "charging" and null for
        // the other three fields.
        override fun fromJson(jsonObject: JSONObject): ChargingStatus = ChargingStatus(
            chargingState = jsonObject.optString("chargingState").ifEmpty { null },
            chargingMode = jsonObject.optString("chargingMode").ifEmpty { null },
            chargingReason = jsonObject.optString("chargingReason").ifEmpty { null },
            externalPowerSupplyState = jsonObject.optString("externalPowerSupplyState").ifEmpty { null }
        )
    }
}
