/*
 * Models one instrument cluster warning as an id, optional text and icon ids, and a receive
 * timestamp. The JSON constructor reads a raw vehicle-data field object, mapping picId to iconId
 * and parsing tsTssReceivedUtc with the shared UTC formatter. serialize and fromJson use a
 * different stored shape with iconId and timestamp keys. Only the matching pair of methods
 * round-trips, so raw field objects must not be passed to fromJson.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import java.util.Date
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class InstrumentClusterWarning(
    val id: String,
    val textId: String?,
    val iconId: String?,
    val timestamp: Date
) : JSONSerializable {

    /**
     * id is read with a required getter, while absent textId or picId values become null.
     */
    constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getStringPath("id"),
        textId = jsonObject.optStringOrNull("textId"),
        iconId = jsonObject.optStringOrNull("picId"),
        timestamp = jsonObject.getDateFormatted(DateFormatting.utcFormatter, "tsTssReceivedUtc")
    )

    /**
     * Null text and icon ids are left out of the JSON, and fromJson's optStringOrNull turns the
     * missing keys back into null, so nulls survive a round trip.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putString(id, ID_KEY)
            .putStringOmitNull(textId, TEXT_ID_KEY)
            .putStringOmitNull(iconId, ICON_ID_KEY)
            .putDate(timestamp, TIMESTAMP_KEY)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstrumentClusterWarning) return false

        if (id != other.id) return false
        if (textId != other.textId) return false
        if (iconId != other.iconId) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    /**
     * Null optional ids contribute 0, which keeps the hash consistent with equals for warnings
     * that lack text or icon ids.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (textId?.hashCode() ?: 0)
        result = 31 * result + (iconId?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String =
        "InstrumentClusterWarning(" +
                "id=$id, " +
                "textId=$textId, " +
                "iconId=$iconId, " +
                "timestamp=$timestamp" +
                ")"

    companion object : JSONInstantiator<InstrumentClusterWarning> {
        /**
         * timestamp is read with getDate to mirror putDate in serialize, not with the UTC string
         * format used by the raw constructor.
         */
        override fun fromJson(jsonObject: JSONObject): InstrumentClusterWarning =
            InstrumentClusterWarning(
                id = jsonObject.getStringPath(ID_KEY),
                textId = jsonObject.optStringOrNull(TEXT_ID_KEY),
                iconId = jsonObject.optStringOrNull(ICON_ID_KEY),
                timestamp = jsonObject.getDate(TIMESTAMP_KEY)
            )

        private const val ID_KEY = "id"
        private const val TEXT_ID_KEY = "textId"
        private const val ICON_ID_KEY = "iconId"
        private const val TIMESTAMP_KEY = "timestamp"
    }
}
