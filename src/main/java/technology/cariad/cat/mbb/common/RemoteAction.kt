/*
 * The base of the remote actions a vehicle carries out (charging, climatisation, timers): an id,
 * its type, the state the backend reports and the reason of a failure. It also collapses each
 * remote action state into one of three pending statuses, where only fetched or
 * queued actions count as still running and delayed, unfetched or cancelled ones count as failed.
 */
package technology.cariad.cat.mbb.common

import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * A remote action: its pending status follows its state, and a failed, unfetched or delayed state
 * gives its [error].
 */
abstract class RemoteAction<ActionType : Any, ErrorType>(
    override val id: String,
    open val type: ActionType,
    open val state: State,
    open val failureReason: ErrorType?
) : PendingAction<ActionType, ErrorType> {

    override val pendingStatus: PendingStatus?
        get() = state.pendingStatus()

    /**
     * Unfetched: the vehicle never took the action; delayed: it took it but did not answer in time;
     * the other failed states carry the failure reason. Null while running or succeeded.
     */
    val error: Error?
        get() = when (state) {
            State.UNFETCHED -> Error.VehicleNotReachable
            State.DELAYED -> Error.VehicleDoesNotRespond
            State.FAILED, State.FAILED_DELAYED, State.ERROR, State.CANCELLED -> Error.Failed(failureReason as? Enum<*>)
            else -> null
        }

    /**
     * Writes the object-per-field shape that the subclasses' fromJson read back.
     */
    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", (type as JSONSerializable).serialize())
        .put("state", state.serialize())
        .putOpt("failureReason", (failureReason as? JSONSerializable)?.serialize())

    enum class State(override val value: String) : StringEnum {
        QUEUED("queued"),
        FETCHED("fetched"),
        SUCCEEDED("succeeded"),
        SUCCEEDED_DELAYED("succeededDelayed"),
        FAILED("failed"),
        FAILED_DELAYED("failedDelayed"),
        ERROR("error"),
        UNFETCHED("unfetched"),
        DELAYED("delayed"),
        CANCELLED("cancelled")
    }

    sealed class Error {
        data class Failed(val reason: Enum<*>?) : Error()
        data object VehicleNotReachable : Error()
        data object VehicleDoesNotRespond : Error()
    }
}

/**
 * Maps RemoteAction.State to a PendingStatus.
 */
internal fun RemoteAction.State.pendingStatus(): PendingStatus {
    // A when used as a value must cover every state, so a new state will not compile until it is
    // mapped here.
    return when (this) {
        RemoteAction.State.SUCCEEDED, RemoteAction.State.SUCCEEDED_DELAYED -> PendingStatus.FINISHED

        RemoteAction.State.FETCHED, RemoteAction.State.QUEUED -> PendingStatus.IN_PROGRESS

        RemoteAction.State.FAILED, RemoteAction.State.FAILED_DELAYED,
            RemoteAction.State.ERROR, RemoteAction.State.UNFETCHED,
            RemoteAction.State.CANCELLED, RemoteAction.State.DELAYED -> PendingStatus.FAILED
    }
}
