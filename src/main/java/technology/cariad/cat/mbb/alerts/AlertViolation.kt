/*
 * Defines the common shape of an alert violation, with one JSON encoding shared by every subclass.
 */
package technology.cariad.cat.mbb.alerts

import java.util.Date

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONSerializable

abstract class AlertViolation : JSONSerializable {
    abstract val id: String
    abstract val definitionId: String
    abstract val occurenceDateTime: Date
    abstract val definitionName: String?
    abstract val locationOfAlert: Location

    /**
     * Always writes id, definitionId and occurenceDateTime. definitionName and locationOfAlert are
     * left out of the object when null rather than written as null.
     */
    override fun serialize(): JSONObject {
        return JSONObject().putString(id, "id")
            .putString(definitionId, "definitionId")
            .putDate(occurenceDateTime, "occurenceDateTime")
            .putStringOmitNull(definitionName, "definitionName")
            .putSerializableOmitNull(locationOfAlert, "locationOfAlert")
    }
}
