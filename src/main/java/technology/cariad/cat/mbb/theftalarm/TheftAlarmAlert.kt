/*
 * Represents one theft alarm history entry: an id, a clustered reason, when it happened, and
 * whether its notification was acknowledged. Two JSON shapes are in use. The secondary constructor
 * reads the server format. serialize and Deserializer.fromJson use the app's own keys ("reason",
 * "occurrence", "isNotificationAcknowledged"). Server data must go through the constructor, and
 * output written by serialize is read back only with fromJson.
 */
package technology.cariad.cat.mbb.theftalarm

import technology.cariad.cat.utility.json.decodeStringEnum

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.extensions.putSerializable

data class TheftAlarmAlert(
    val id: String,
    val reason: TheftAlarmReason,
    val occurrence: Date,
    val isNotificationAcknowledged: Boolean
) : JSONSerializable {
    /**
     * Server format: the reason comes from the string enum at "dwaAlarmReasonClustered". The time
     * is parsed from "vehicleUtcTimestamp" with DateFormatting.utcFormatter. Acknowledgement is
     * read from "fnsAcknowledged".
     */
    constructor(jsonObject: JSONObject): this(
        id = jsonObject.getStringPath("id"),
        reason = jsonObject.decodeStringEnum<TheftAlarmReason>("dwaAlarmReasonClustered"
        ),
        occurrence = jsonObject.getDateFormatted(
            DateFormatting.utcFormatter,
            "vehicleUtcTimestamp"
        ),
        isNotificationAcknowledged = jsonObject.getBooleanPath("fnsAcknowledged")
    )

    /**
     * The keys differ from the server's, so the constructor above cannot read this output.
     */
    override fun serialize(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putString(id, "id")
        jsonObject.putSerializable(reason, "reason")
        jsonObject.putDate(occurrence, "occurrence")
        jsonObject.putBoolean(isNotificationAcknowledged, "isNotificationAcknowledged")
        return jsonObject
    }

    companion object Deserializer : JSONInstantiator<TheftAlarmAlert> {

        /**
         * putSerializable stores the reason as an object, so the string enum is rebuilt from that
         * object.
         */
        fun parseReason(jsonObject: JSONObject): TheftAlarmReason {
            return (decodeStringEnum(TheftAlarmReason::class, jsonObject) as TheftAlarmReason)
        }

        /**
         * Mirrors serialize key for key. occurrence is read with getDate to match putDate.
         */
        override fun fromJson(jsonObject: JSONObject): TheftAlarmAlert {
            return TheftAlarmAlert(
                id = jsonObject.getStringPath("id"),
                reason = jsonObject.getObjectInstance("reason") { parseReason(it) },
                occurrence = jsonObject.getDate("occurrence"),
                isNotificationAcknowledged = jsonObject.getBooleanPath("isNotificationAcknowledged")
            )
        }
    }
}
