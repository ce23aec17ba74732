/*
 * Holds one valet alert: a circle area, a speed limit and optional status, id and update time. It
 * uses two JSON forms. The vehicle form is read by the JSONObject constructor and written by
 * toJson: the circle is nested under area/circle, the speed limit is a whole number in km/h, and
 * lastUpdated is a UTC-formatted date. The storage form is written by serialize and read by
 * Deserializer.instantiate, with flat keys and whole nested objects. Each pair must be changed
 * together or round trips break.
 */
package technology.cariad.cat.mbb.alerts

import java.util.Date
import kotlin.math.roundToInt
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optDateFormatted
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit

data class ValetAlertDefinition(
    val circle: Circle,
    val speedLimit: SpeedMeasurement,
    val status: AlertAction.State? = null,
    override val id: String? = null,
    val lastUpdated: Date? = null
) : AlertDefinition() {

    /**
     * Vehicle-form parsing. The integer speedLimit is always taken as km/h. status, id and
     * lastUpdated come from the status, id and lastUpdated keys, and the circle from area/circle.
     */
    constructor(jsonObject: JSONObject) : this(
        circle = jsonObject.getObjectInstance("area", "circle") { Circle(it) },
        speedLimit = SpeedMeasurement(
            value = jsonObject.getIntPath("speedLimit").toDouble(),
            unit = SpeedUnit.KM_PER_H
        ),
        status = jsonObject.decodeStringEnumOrNull<AlertAction.State>("status"),
        id = jsonObject.getStringPath("id"),
        lastUpdated = jsonObject.optDateFormatted(
            dateFormatter = DateFormatting.utcFormatter,
            key = "lastUpdated"
        )
    )

    /**
     * Mirrors serialize key for key. It reads circle and speedLimit as full objects, so the stored
     * unit is kept.
     */
    companion object Deserializer : JSONInstantiator<ValetAlertDefinition> {
        override fun fromJson(jsonObject: JSONObject): ValetAlertDefinition =
            ValetAlertDefinition(
                circle = jsonObject.getObjectInstantiated(Circle, "circle"),
                speedLimit = jsonObject.getObjectInstantiated(SpeedMeasurement, "speedLimit"),
                status = jsonObject.optObjectInstance("status") { (decodeStringEnum(AlertAction.State::class, it) as AlertAction.State) },
                id = jsonObject.optStringOrNull("id"),
                lastUpdated = jsonObject.optDate("lastUpdated")
            )
    }

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putStringOmitNull(status?.value, "status")
            putObject(circle.jsonObject, "area", "circle")
            // The limit is converted to km/h and rounded. For example, 50 mph becomes about 80.47
            // km/h and is sent as 80, so reading it back yields 80 km/h, not the original unit or
            // value.
            putInteger(speedLimit.convertTo(SpeedUnit.KM_PER_H).roundToInt(), "speedLimit")
        }
    }

    /**
     * Unlike toJson, this stores speedLimit with its own unit and no rounding. Null id, status and
     * lastUpdated are left out rather than written.
     */
    override fun serialize(): JSONObject = JSONObject().apply {
        putStringOmitNull(id, "id")
        putSerializableOmitNull(status, "status")
        putDateOmitNull(lastUpdated, "lastUpdated")
        putSerializable(circle, "circle")
        putSerializable(speedLimit, "speedLimit")
    }
}
