/*
 * Holds an object's deletion flag and its creation and update times, and converts them to and from
 * JSON in two styles. fromJson and serialize use getInstant and putInstant. The JSONObject
 * constructor and toJson use InstantFormat.MILLIS and write the times as long numbers. Each reader
 * matches the time form used by its paired writer.
 */
package technology.cariad.cat.hereconnector

import java.time.Instant
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getInstant
import technology.cariad.cat.utility.extensions.getInstantFormatted
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putInstant
import technology.cariad.cat.utility.extensions.putLong
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.time.InstantFormat

data class Metadata(
    val deleted: Boolean = false,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now()
) : JSONSerializable {
    companion object : JSONInstantiator<Metadata> {
        override fun fromJson(jsonObject: JSONObject): Metadata {
            return Metadata(
                jsonObject.getBooleanPath("deleted"),
                jsonObject.getInstant(key = "createdAt"),
                jsonObject.getInstant(key = "updatedAt")
            )
        }
    }

    constructor(jsonObject: JSONObject) : this(
        jsonObject.getBooleanPath("deleted"),
        jsonObject.getInstantFormatted(
            key = "createdAt", instantFormat = InstantFormat.MILLIS
        ),
        jsonObject.getInstantFormatted(
            key = "updatedAt", instantFormat = InstantFormat.MILLIS
        )
    )

    fun toJson(): JSONObject {
        // Each time is formatted as milliseconds text and then parsed with toLong, so the format
        // has to yield plain digits or toLong throws.
        return JSONObject().putBoolean(deleted, key = "deleted")
            .putLong(
                InstantFormat.MILLIS.format(createdAt).toLong(), key = "createdAt"
            ).putLong(
                InstantFormat.MILLIS.format(updatedAt).toLong(), key = "updatedAt"
            )
    }

    override fun serialize(): JSONObject {
        return JSONObject().putBoolean(deleted, key = "deleted")
            .putInstant(createdAt, key = "createdAt")
            .putInstant(updatedAt, key = "updatedAt")
    }
}
