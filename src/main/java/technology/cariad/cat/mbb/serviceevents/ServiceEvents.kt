/*
 * Holds the active service events report and its JSON mapping. The report reads the "events" key
 * when built from a server response, but writes and restores its own state under "activeEvents".
 * Server JSON must therefore go to the internal constructor and stored JSON to
 * Deserializer.fromJson. An extension maps the event distance unit onto the shared DistanceUnit
 * type.
 */
package technology.cariad.cat.mbb.serviceevents

import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceUnit

class ServiceEvents {

    /**
     * One active service event of the vehicle (an inspection or oil change coming up): its id
     * and type, and the distance and days left until it is due.
     */
    data class Event(
        val id: String,
        val type: String?,
        val remainingDistance: Int?,
        val distanceUnit: STODistanceUnit?,
        val remainingDays: Int?
    ) : JSONSerializable {

        internal constructor(jsonObject: JSONObject) : this(
            id = jsonObject.getString("id"),
            type = jsonObject.optString("type").ifEmpty { null },
            remainingDistance = if (jsonObject.has("remainingDistance")) jsonObject.getInt("remainingDistance") else null,
            distanceUnit = jsonObject.optString("distanceUnit").ifEmpty { null }
                ?.let { STODistanceUnit::class.findEnumByStringValue(it) },
            remainingDays = if (jsonObject.has("remainingDays")) jsonObject.getInt("remainingDays") else null
        )

        override fun serialize(): JSONObject = JSONObject()
            .put("id", id)
            .putOpt("type", type)
            .putOpt("remainingDistance", remainingDistance)
            .putOpt("distanceUnit", distanceUnit?.value)
            .putOpt("remainingDays", remainingDays)

        enum class STODistanceUnit(override val value: String) : StringEnum {
            KILOMETER("km"),
            MILE("mi")
        }

        companion object : JSONInstantiator<Event> {
            override fun fromJson(jsonObject: JSONObject): Event = Event(jsonObject)
        }
    }

    data class Report internal constructor(
        val activeEvents: List<Event>
    ) : JSONSerializable {

        /**
         * Used for server responses: each element of the "events" array becomes an Event via its
         * JSONObject constructor.
         */
        internal constructor(jsonObject: JSONObject) : this(
            activeEvents = jsonObject.decodeListInstantiated(
                key = "events",
                instantiate = { eventObject -> Event(eventObject) }
            ).toList()
        )

        override fun serialize(): JSONObject = JSONObject().putCollection(activeEvents, "activeEvents")

        /**
         * Reads the "activeEvents" key that serialize writes, so it round-trips stored reports but
         * not raw server responses.
         */
        companion object Deserializer : JSONInstantiator<Report> {
            override fun fromJson(jsonObject: JSONObject): Report = Report(
                activeEvents = jsonObject.decodeListWithInstantiator(Event, "activeEvents").toList()
            )
        }
    }
}

/**
 * The when has no else branch, so adding an STODistanceUnit constant fails to compile until a
 * mapping is added here.
 */
val ServiceEvents.Event.STODistanceUnit.distanceUnit: DistanceUnit
    get() = when (this) {
        ServiceEvents.Event.STODistanceUnit.KILOMETER -> DistanceUnit.KILOMETER
        ServiceEvents.Event.STODistanceUnit.MILE -> DistanceUnit.MILE
    }
