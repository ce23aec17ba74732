/*
 * A change of an alert definition list (set or delete) followed as a pending action: the id the
 * backend answers with, the kind of change and the state the backend reports.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

data class AlertAction(
    override val id: String,
    val type: Type,
    val state: State
) : PendingAction<AlertAction.Type, Nothing> {

    /**
     * Reads the definition list or definition the backend answers with: its id and the state of
     * the change under "status".
     */
    constructor(type: Type, json: JSONObject) : this(
        id = json.getString("id"),
        type = type,
        state = json.optString("status").takeIf { it.isNotEmpty() }
            ?.let { State::class.findEnumByStringValue(it) ?: throw JSONException("Invalid status $it") }
            ?: State.PENDING
    )

    override val pendingStatus: PendingStatus
        get() = state.toPendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("status", state.value)

    enum class Type(override val value: String) : StringEnum {
        SET_DEFINITION_LIST("setDefinitionList"),
        DELETE_DEFINITION("deleteDefinition")
    }

    enum class State(override val value: String) : StringEnum {
        PENDING("pending"),
        RESYNC("resync"),
        ERROR("error"),
        ACKNOWLEDGED("acknowledged")
    }

    companion object : JSONInstantiator<AlertAction> {
        override fun fromJson(jsonObject: JSONObject): AlertAction = AlertAction(
            type = Type::class.findEnumByStringValue(jsonObject.getString("type"))
                ?: throw JSONException("Invalid type"),
            json = jsonObject
        )
    }
}
