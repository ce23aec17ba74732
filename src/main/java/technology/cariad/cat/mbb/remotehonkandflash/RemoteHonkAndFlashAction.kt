/*
 * A honk and/or flash request sent to the vehicle, followed as a pending action: the request id,
 * the operation, the state the backend reports with the reason of a failure, and the time and
 * details of the last update. Also collapses the four honk-and-flash action states into three pending statuses: SUCCESSFUL
 * finishes, FAILED fails, and STARTED and IN_PROGRESS both stay in progress.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.mbb.pendingaction.PendingStatus


data class RemoteHonkAndFlashAction(
    override val id: String,
    val operation: Type,
    val state: State,
    val statusReason: RemoteHonkAndFlashActionError? = null,
    val updated: Date? = null,
    val details: String? = null
) : PendingAction<RemoteHonkAndFlashAction.Type, RemoteHonkAndFlashActionError> {

    /**
     * Reads one honk and flash request as the backend writes it: its id, its
     * "serviceOperationCode" and its "status" with "statusCode" and the optional "statusReason".
     */
    constructor(json: JSONObject) : this(
        id = json.getString("id"),
        operation = Type::class.findEnumByStringValue(json.getString("serviceOperationCode"))
            ?: throw JSONException("Invalid serviceOperationCode"),
        state = json.optJSONObject("status")?.optString("statusCode")?.takeIf { it.isNotEmpty() }
            ?.let { State::class.findEnumByStringValue(it) ?: throw JSONException("Invalid statusCode $it") }
            ?: State.STARTED,
        statusReason = json.optJSONObject("status")?.takeIf { it.has("statusReason") }
            ?.getInt("statusReason")?.remoteHonkAndFlashActionError()
    )

    override val pendingStatus: PendingStatus
        get() = state.pendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceOperationCode", operation.value)
        .put("status", JSONObject().put("statusCode", state.value).putOpt("statusReason", statusReason?.value))

    enum class Type(override val value: String) : StringEnum {
        HONK("HONK_ONLY"),
        FLASH("FLASH_ONLY"),
        HONK_AND_FLASH("HONK_AND_FLASH")
    }

    enum class State(override val value: String) : StringEnum {
        STARTED("request_started"),
        IN_PROGRESS("request_in_progress"),
        SUCCESSFUL("request_successful"),
        FAILED("request_failed")
    }

    companion object : JSONInstantiator<RemoteHonkAndFlashAction> {
        override fun fromJson(jsonObject: JSONObject): RemoteHonkAndFlashAction = RemoteHonkAndFlashAction(jsonObject)
    }
}

/**
 * Maps APIs [RemoteHonkAndFlashAction.State] to [PendingStatus]
 */
internal fun RemoteHonkAndFlashAction.State.pendingStatus() = when (this) {
    RemoteHonkAndFlashAction.State.SUCCESSFUL -> PendingStatus.FINISHED
    RemoteHonkAndFlashAction.State.FAILED -> PendingStatus.FAILED
    RemoteHonkAndFlashAction.State.STARTED,
    RemoteHonkAndFlashAction.State.IN_PROGRESS,
    -> PendingStatus.IN_PROGRESS
}
