/*
 * A value pair of start and end Dates that can be written to and read from JSON under the start
 * and end keys. It compares by value.
 */
package technology.cariad.cat.mbb.common

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class TimestampInterval(val start: Date, val end: Date) : JSONSerializable {
    /**
     * Date.equals compares millisecond values, so two intervals over the same instants are equal
     * even when they hold different Date objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimestampInterval) return false
        if (start != other.start) return false
        if (end != other.end) return false
        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal intervals always hash alike.
     */
    override fun hashCode(): Int {
        return start.hashCode() * 31 + end.hashCode()
    }

    override fun toString(): String {
        return "TimestampInterval(start=$start, end=$end)"
    }

    /**
     * The keys written here must stay the same as those fromJson reads, or a serialized interval
     * cannot be read back.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putDate(start, "start")
            .putDate(end, "end")
    }

    companion object Deserializer : JSONInstantiator<TimestampInterval> {
        override fun fromJson(jsonObject: JSONObject): TimestampInterval {
            return TimestampInterval(
                jsonObject.getDate("start"),
                jsonObject.getDate("end")
            )
        }
    }

}
