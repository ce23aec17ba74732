/*
 * One violation of a speed alert: the vehicle went faster than allowed, or slowed down again. It carries the common AlertViolation fields and the kind of
 * violation, with the time the backend gives for it when it gives one, read from the backend's
 * violation list or from the JSON serialize writes.
 */
package technology.cariad.cat.mbb.alerts

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.measurement.TimeMeasurement

class SpeedAlertViolation(
    override val id: String,
    override val definitionId: String,
    override val occurenceDateTime: Date,
    override val definitionName: String?,
    override val locationOfAlert: Location,
    val violationType: ViolationType,
    val time: TimeMeasurement? = null
) : AlertViolation() {

    /**
     * Reads one violation of the backend's list; its location comes as the backend writes it.
     */
    constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getString("id"),
        definitionId = jsonObject.getString("definitionId"),
        occurenceDateTime = jsonObject.getDate("occurenceDateTime"),
        definitionName = jsonObject.optString("definitionName").ifEmpty { null },
        locationOfAlert = Location(jsonObject.getJSONObject("locationOfAlert")),
        violationType = parseViolationType(jsonObject),
        time = jsonObject.optJSONObject("time")?.let { TimeMeasurement.fromJson(it) }
    )

    override fun serialize(): JSONObject = super.serialize().put("violationType", violationType.value).put("time", time?.serialize())

    override fun toString(): String = "SpeedAlertViolation(id=$id, definitionId=$definitionId, violationType=$violationType)"

    enum class ViolationType(override val value: String) : StringEnum {
        START_EXCEEDING("startExceeding"),
        END_EXCEEDING("endExceeding")
    }

    companion object : JSONInstantiator<SpeedAlertViolation> {
        private fun parseViolationType(jsonObject: JSONObject): ViolationType =
            ViolationType::class.findEnumByStringValue(jsonObject.getString("violationType"))
                ?: throw JSONException("Invalid violationType")

        override fun fromJson(jsonObject: JSONObject): SpeedAlertViolation = SpeedAlertViolation(
            id = jsonObject.getString("id"),
            definitionId = jsonObject.getString("definitionId"),
            occurenceDateTime = jsonObject.getDate("occurenceDateTime"),
            definitionName = jsonObject.optString("definitionName").ifEmpty { null },
            locationOfAlert = Location.fromJson(jsonObject.getJSONObject("locationOfAlert")),
            violationType = parseViolationType(jsonObject),
            time = jsonObject.optJSONObject("time")?.let { TimeMeasurement.fromJson(it) }
        )
    }
}
