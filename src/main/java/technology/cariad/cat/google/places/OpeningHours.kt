/*
 * A place's opening hours: the periods it is open, each from an opening day and time to an
 * optional closing day and time ("hhmm", days as the service counts them from 0 for Sunday), and
 * the service's text for each weekday. The JSONObject constructor reads the service's snake_case
 * keys; serialize and Deserializer use the program's own camelCase keys and pair with each other.
 */
package technology.cariad.cat.google.places

import java.time.DayOfWeek
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObject
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class OpeningHours(
    val periods: List<Period>?,
    val weekdayText: List<String>?,
) : JSONSerializable {

    data class Period(val open: DayTime, val close: DayTime?) : JSONSerializable {

        data class DayTime(val day: DayOfWeek, val time: String) : JSONSerializable {

            // The service counts days from 0 (Sunday) to 6 (Saturday).
            internal constructor(jsonObject: JSONObject, dayKey: String) : this(
                day = DayOfWeek.SUNDAY.plus(jsonObject.getIntPath(dayKey).toLong()),
                time = jsonObject.getStringPath("time"),
            )

            override fun serialize(): JSONObject = JSONObject()
                .putInteger(day.value % 7, "day")
                .putString(time, "time")
        }

        internal constructor(jsonObject: JSONObject) : this(
            open = DayTime(jsonObject.getObjectPath("open"), "day"),
            close = jsonObject.optObject("close")?.let { DayTime(it, "day") },
        )

        override fun serialize(): JSONObject = JSONObject()
            .putSerializable(open, "open")
            .putSerializableOmitNull(close, "close")
    }

    internal constructor(jsonObject: JSONObject) : this(
        periods = jsonObject.decodeListInstantiatedOrNull("periods") { Period(it) },
        weekdayText = jsonObject.decodeJsonArrayListOrNull("weekday_text")?.filterNotNull(),
    )

    override fun serialize(): JSONObject = JSONObject()
        .putCollectionOmitNull(periods, "periods")
        .putCollectionOmitNull(weekdayText, "weekdayText")

    // The program's own keys match the service's for periods, so the same reading serves both.
    companion object Deserializer : JSONInstantiator<OpeningHours> {
        override fun fromJson(jsonObject: JSONObject): OpeningHours = OpeningHours(
            periods = jsonObject.decodeListInstantiatedOrNull("periods") { Period(it) },
            weekdayText = jsonObject.decodeJsonArrayListOrNull("weekdayText")?.filterNotNull(),
        )
    }
}
