/*
 * Base for alert services whose pending actions are `AlertAction`s. On each coordinator refresh,
 * `refreshPendingAction` sends the status request built by the subclass and maps the reply onto a
 * refresh result. Serialization appends the coordinator's pending actions to the report JSON.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReportAndPendingAction
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinatorRefreshResult
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestSuspend
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

abstract class AlertService<ReportType : JSONSerializable>(
    serviceId: ServiceId,
    vehicle: Vehicle,
    reportResult: LoadableResult<ReportType>?
) : ServiceWithReportAndPendingAction<ReportType, AlertAction>(
    serviceId,
    vehicle,
    reportResult
) {

    /**
     * A success with an action yields `Success` carrying its pending status, which means
     * `ACKNOWLEDGED` becomes `FINISHED`. A success with null, from a 204 or 404 reply, yields
     * `Vanished`. A failure yields `Error` with no updated action.
     */
    private suspend fun reloadPendingActionStatus(
        connector: MBBConnector,
        operationList: OperationList,
        pendingAction: AlertAction
    ): PendingActionCoordinatorRefreshResult<AlertAction> {

        val updatedAction = sendRequestSuspend(createStatusRequest(pendingAction, connector, operationList))
        return when (updatedAction) {
            is Success -> {
                val updatedPendingAction = updatedAction.result
                PendingActionCoordinatorRefreshResult(
                    status = updatedPendingAction?.pendingStatus
                        ?.let { PendingActionCoordinatorRefreshResult.Status.Success(it) }
                        ?: PendingActionCoordinatorRefreshResult.Status.Vanished,
                    updatedAction = updatedPendingAction
                )
            }
            is Failure -> PendingActionCoordinatorRefreshResult(PendingActionCoordinatorRefreshResult.Status.Error(updatedAction.error), null)
        }
    }

    /**
     * The returned request decides the path through its `basePath`. The passed `alertAction`
     * supplies the id and every field kept in the updated copy.
     */
    abstract fun createStatusRequest(
        alertAction: AlertAction,
        connector: MBBConnector,
        operationList: OperationList
    ): AlertActionStatusRequest

    override suspend fun refreshPendingAction(
        connector: MBBConnector,
        operationList: OperationList,
        pendingAction: AlertAction
    ): PendingActionCoordinatorRefreshResult<AlertAction> {
        return reloadPendingActionStatus(connector, operationList, pendingAction)
    }

    /**
     * The report JSON is built first and the coordinator then adds its pending actions to it.
     * Reading `coordinator` here creates it if nothing has used it yet.
     */
    override fun serialize(): JSONObject {
        val json = super.serialize()
        return coordinator.serializePendingActions(
            json
        )
    }
}
