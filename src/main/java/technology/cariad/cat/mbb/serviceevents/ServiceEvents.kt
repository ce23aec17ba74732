/*
 * Holds the active service events report and its JSON mapping. The report reads the "events" key
 * when built from a server response, but writes and restores its own state under "activeEvents".
 * Server JSON must therefore go to the internal constructor and stored JSON to
 * Deserializer.fromJson. An extension maps the event distance unit onto the shared DistanceUnit
 * type.
 */
package technology.cariad.cat.mbb.serviceevents

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceUnit

class ServiceEvents {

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
