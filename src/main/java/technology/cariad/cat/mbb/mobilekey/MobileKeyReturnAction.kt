/*
 * The return (removal) of a mobile key permission, followed as a pending action until the
 * backend reports the key removed or its removal failed. Also maps a permission's removal state to a pending status; a null state counts as in progress, the
 * same as IN_REMOVAL.
 */
package technology.cariad.cat.mbb.mobilekey

import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.mbb.pendingaction.PendingStatus


data class MobileKeyReturnAction(
    val permission: MobileKeyPermission
) : PendingAction<MobileKeyReturnAction, Nothing> {

    override val id: String
        get() = permission.id

    override val pendingStatus: PendingStatus
        get() = permission.pendingStatus()

    override fun serialize(): JSONObject = permission.serialize()

    companion object : JSONInstantiator<MobileKeyReturnAction> {
        override fun fromJson(jsonObject: JSONObject): MobileKeyReturnAction =
            MobileKeyReturnAction(MobileKeyPermission.fromJson(jsonObject))
    }
}

public fun MobileKeyPermission.pendingStatus(): PendingStatus = when (removalState) {
    MobileKeyRemovalState.REMOVED -> PendingStatus.FINISHED
    MobileKeyRemovalState.REMOVAL_FAILED -> PendingStatus.FAILED
    MobileKeyRemovalState.IN_REMOVAL -> PendingStatus.IN_PROGRESS

    null -> PendingStatus.IN_PROGRESS
}
