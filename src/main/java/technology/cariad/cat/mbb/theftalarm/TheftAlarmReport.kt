/*
 * Pairs the latest theft alarm alert, or null when there is none, with the time the data was
 * refreshed, and round-trips the pair through JSON. serialize leaves the alert out when it is
 * null. fromJson reads the alert optionally through TheftAlarmAlert.Deserializer, so a report
 * without an alert survives the round trip.
 */
package technology.cariad.cat.mbb.theftalarm

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class TheftAlarmReport(
    val alert: TheftAlarmAlert?,
    val refreshDate: Date
): JSONSerializable {

    override fun serialize(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putDate(refreshDate, "refreshDate")
        jsonObject.putSerializableOmitNull(alert, "alert")
        return jsonObject
    }

    companion object: JSONInstantiator<TheftAlarmReport> {
        /**
         * refreshDate is required. The alert uses the app-format keys written by
         * TheftAlarmAlert.serialize, not the server format.
         */
        override fun fromJson(jsonObject: JSONObject): TheftAlarmReport {
            return TheftAlarmReport(
                alert = jsonObject.optObjectInstantiated(
                    TheftAlarmAlert.Deserializer, "alert"
                ),
                refreshDate = jsonObject.getDate("refreshDate")
            )
        }
    }
}
