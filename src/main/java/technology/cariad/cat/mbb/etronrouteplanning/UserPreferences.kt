/*
 * Holds a user's route-planning preferences: a default flag, a timestamp and two maps from
 * preference key to whether it is set. There are two ways in. The JSONObject constructor reads the
 * server's list-of-entries shape. The companion's fromJson reads back the flat shape that
 * serialize writes. equals, hashCode and toString cover all four fields, so two instances match
 * only when the flag, the instant and both maps are equal.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.castValues
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeMap
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putMap
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class UserPreferences(
        val isDefault: Boolean,
        val timestamp: Date,
        val powerTypePreferences: Map<String, Boolean>,
        val paymentMethodPreferences: Map<String, Boolean>
) : JSONSerializable {
    /**
     * Parses the server shape. Each preference list is turned into a map, and the timestamp string
     * is parsed with the shared UTC formatter.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getBooleanPath("isDefault"),
            jsonObject.getDateFormatted(DateFormatting.utcFormatter, "timestamp"),
            jsonObject.decodeListInstantiated("powerTypePreferences", "preference")
            {
                it
            }.asSequence().filterNotNull().associate {
                it.getStringPath("key") to it.getBooleanPath("isSet")
            },
            jsonObject.decodeListInstantiated("paymentMethodPreferences", "preference") {
                it
            }.asSequence().filterNotNull().associate {
                it.getStringPath("key") to it.getBooleanPath("isSet")
            }
    )

    /**
     * Date equality compares the instant in milliseconds, so a timestamp parsed from the server
     * and one read back by fromJson match when they denote the same moment.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserPreferences) return false

        if (isDefault != other.isDefault) return false
        if (timestamp != other.timestamp) return false
        if (powerTypePreferences != other.powerTypePreferences) return false
        if (paymentMethodPreferences != other.paymentMethodPreferences) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isDefault.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + powerTypePreferences.hashCode()
        result = 31 * result + paymentMethodPreferences.hashCode()
        return result
    }

    /**
     * The maps are written directly rather than as key/isSet entry lists, so this output must be
     * read with fromJson, not with the JSONObject constructor.
     */
    override fun serialize() = JSONObject()
            .putBoolean(isDefault, "isDefault")
            .putDate(timestamp, "timestamp")
            .putMap(powerTypePreferences, "powerTypePreferences")
            .putMap(paymentMethodPreferences, "paymentMethodPreferences")

    override fun toString(): String =
            "UserPreferences(isDefault=$isDefault, timestamp=$timestamp, powerTypePreferences=$powerTypePreferences, paymentMethodPreferences=$paymentMethodPreferences)"

    companion object :
            JSONInstantiator<UserPreferences> {
        /**
         * Mirrors serialize: the date is read with getDate to pair with putDate, and castValues
         * turns the decoded maps' values into the Boolean map type the fields declare.
         */
        override fun fromJson(jsonObject: JSONObject) =
                UserPreferences(
                        isDefault = jsonObject.getBooleanPath("isDefault"),
                        timestamp = jsonObject.getDate("timestamp"),
                        powerTypePreferences = jsonObject.decodeMap("powerTypePreferences").castValues(),
                        paymentMethodPreferences = jsonObject.decodeMap("paymentMethodPreferences").castValues()
                )
    }
}
