/*
 * A request for the vehicle's current position, followed as a pending action: the request id,
 * the state the status request reports and the position it found. Also maps car finder action
 * states onto the shared pending-action statuses.
 */
package technology.cariad.cat.mbb.carfinder

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.mbb.pendingaction.PendingStatus


data class CarFinderAction(
    override val id: String,
    val state: State,
    val location: CarFinderLocation?
) : PendingAction<CarFinderAction, Nothing> {

    override val pendingStatus: PendingStatus?
        get() = state.toPendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("state", state.value)
        .putOpt("location", location?.serialize())

    enum class State(override val value: String) : StringEnum {
        IN_PROGRESS("request_in_progress"),
        SUCCESSFUL("request_successful"),
        FAIL("request_fail"),
        NOT_FOUND("request_not_found")
    }

    companion object : JSONInstantiator<CarFinderAction> {
        override fun fromJson(jsonObject: JSONObject): CarFinderAction = CarFinderAction(
            id = jsonObject.getString("id"),
            state = State::class.findEnumByStringValue(jsonObject.getString("state"))
                ?: throw JSONException("Invalid state"),
            location = jsonObject.optJSONObject("location")?.let { CarFinderLocation.fromJson(it) }
        )
    }
}

/**
 * NOT_FOUND gives null, meaning no pending status. The when must cover every State, so any new
 * constant needs a mapping here.
 */
fun CarFinderAction.State.toPendingStatus(): PendingStatus? =
    when (this) {
        CarFinderAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
        CarFinderAction.State.SUCCESSFUL -> PendingStatus.FINISHED
        CarFinderAction.State.FAIL -> PendingStatus.FAILED
        CarFinderAction.State.NOT_FOUND -> null
    }
