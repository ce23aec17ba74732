/*
 * Describes a JSON-serializable pending action, identified by a string id and exposing its current
 * status.
 */
package technology.cariad.cat.mbb.pendingaction

import technology.cariad.cat.utility.json.JSONSerializable

interface PendingAction<ActionType : Any, Error>: JSONSerializable {

    val id: String

    /**
     * The current status of this pending action.
     */
    val pendingStatus: PendingStatus?

}
