/*
 * A special mode of the vehicle tracking system (garage, transport, forced disarm) that pauses
 * the alarm for a while: the mode, how long it lasts and, once active, when it ends.
 */
package technology.cariad.cat.mbb.vehicletracking

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

data class SpecialMode(
    val mode: Mode,
    val duration: TimeMeasurement,
    val endDate: Date? = null
) : JSONSerializable {

    /**
     * Reads one entry of the backend's special mode list: "mode", "duration" in minutes and the
     * optional "endDate" in milliseconds.
     */
    constructor(json: JSONObject) : this(
        mode = Mode::class.findEnumByStringValue(json.getString("mode"))
            ?: throw JSONException("Invalid mode"),
        duration = TimeMeasurement(json.optDouble("duration", 0.0), TimeUnit.MINUTE),
        endDate = if (json.has("endDate")) Date(json.getLong("endDate")) else null
    )

    override fun serialize(): JSONObject = JSONObject()
        .put("mode", mode.value)
        .put("duration", duration.convertTo(TimeUnit.MINUTE))
        .putOpt("endDate", endDate?.time)

    enum class Mode(override val value: String) : StringEnum {
        GARAGE("GARAGE"),
        TRANSPORT("TRANSPORT"),
        FORCED_DISARM("FORCED_DISARM")
    }

    companion object : JSONInstantiator<SpecialMode> {
        override fun fromJson(jsonObject: JSONObject): SpecialMode = SpecialMode(jsonObject)
    }
}
