/*
 * Manages a vehicle's theft-alarm history under the securityPinV1 service. The report is the
 * latest history entry only, while getHistory pages through the full history and deleteHistory
 * clears it. Availability checks and request dispatch both go through the shared
 * isOperationPermitted and performOperation helpers: each call passes an operation id and a lambda
 * that builds the request from the connector, operation list and service handed back. A push
 * listener is subscribed on construction and removed in shutdown, so shutdown must be called to
 * stop it. While subscribed, each valid theft-alarm push triggers reloadReport.
 */
package technology.cariad.cat.mbb.theftalarm

import technology.cariad.cat.httpclient.defaults.EmptyResult

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.sendOperationWithResult
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.performOperation
import technology.cariad.cat.mbb.performOperationWithResult
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.sendRequestWithResult
import technology.cariad.cat.mbb.subscribePushNotifications
import technology.cariad.cat.mbb.observePushNotifications
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.worker.WorkerHandler

class TheftAlarmService(
  vehicle: Vehicle,
  reportResult: LoadableResult<TheftAlarmReport>?
) : ServiceWithReport<TheftAlarmReport>(ServiceId.dwap, vehicle, reportResult) {

  /**
   * This is declared above the init block on purpose. Kotlin runs property initializers and init
   * blocks in source order, so moving it below would subscribe a null listener.
   */
  private val pushListener = TheftAlarmPushNotificationListener()

  init {
    subscribePushNotifications(pushListener)
  }

  companion object {

    /**
     * The serialized object may be null. Whatever deserializeReportResult returns, possibly null,
     * becomes the initial report result.
     */
    fun create(vehicle: Vehicle, serialized: JSONObject?): TheftAlarmService {
      val reportResult = ServiceWithReport.restoreReport(
        serialized,
        TheftAlarmReport
      )

      return TheftAlarmService(
        vehicle = vehicle,
        reportResult = reportResult
      )
    }

    /**
     * Builds the delete request from only the connector and operation list. The signature matches
     * the requestCreator lambda in deleteHistory.
     */
    private fun createDeleteHistoryRequest(
      mbbConnector: MBBConnector,
      operationList: OperationList,
      service: OperationList.Service
    ): DeleteHistoryRequest {
      return DeleteHistoryRequest(mbbConnector, operationList)
    }

    /**
     * Offset and limit pass through unchanged as nullable values, so GetHistoryRequest decides
     * what null means for paging.
     */
    private fun createGetHistoryRequest(
      offset: Int?,
      limit: Int?,
      mbbConnector: MBBConnector,
      operationList: OperationList,
      service: OperationList.Service
    ): GetHistoryRequest {
      return GetHistoryRequest(mbbConnector, operationList, offset, limit)
    }
  }

  /**
   * Both flags are recomputed from the operation list on every read, so they follow permission
   * changes without caching.
   */
  val isDeleteHistoryAvailable: Boolean
    get() {
      return isOperationPermitted(
        operationId = OperationId.D_NHIST
      )
    }

  val isGetHistoryAvailable: Boolean
    get() {
      return isOperationPermitted(
        operationId = OperationId.G_NHIST
      )
    }

  /**
   * The report is filled from the last history entry alone, not the whole history that getHistory
   * returns.
   */
  override fun fetchReport(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    resultHandler: (Result<TheftAlarmReport, MBBError>) -> Unit
  ) {
    sendRequestWithResult(
      GetLastHistoryEntryRequest(mbbConnector, operationList),
      resultHandler
    )
  }

  /**
   * This is the same gNhist operation that getHistory and isGetHistoryAvailable use, so the report
   * and history paging share one permission.
   */
  override val operationId: OperationId
        get() = OperationId.G_NHIST

  fun getHistory(
    offset: Int?,
    limit: Int?,
    completionHandler: CompletionHandler? = WorkerHandler,
    resultHandler: ((Result<ActionHistory, MBBError>) -> Unit)
  ) {
    sendOperationWithResult(
      operationId = OperationId.G_NHIST,
      completionHandler = completionHandler,
      resultHandler = resultHandler,
      requestBuilder = { mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service ->
        createGetHistoryRequest(
          offset,
          limit,
          mbbConnector,
          operationList,
          service
        )
      }
    )
  }

  fun deleteHistory(
    completionHandler: CompletionHandler? = WorkerHandler,
    completion: (Result<EmptyResult, MBBError>) -> Unit
  ) {
    sendOperationWithResult(
      operationId = OperationId.D_NHIST,
      completionHandler = completionHandler,
      resultHandler = completion,
      requestBuilder = { mbbConnector: MBBConnector, operationList: OperationList, service: OperationList.Service ->
        createDeleteHistoryRequest(
          mbbConnector,
          operationList,
          service
        )
      }
    )
  }

  /**
   * The base shutdown runs first; the push subscription made in init is removed afterwards.
   */
  override fun shutdown() {
    super.shutdown()
    observePushNotifications(pushListener)
  }

  private inner class TheftAlarmPushNotificationListener :
    MbbVehiclePushNotificationReceivedListener {
    /**
     * Both values are copied once when the listener is built at construction time. Together they
     * identify which notifications it receives.
     */
    override val serviceId: ServiceId = this@TheftAlarmService.serviceId
    override val vin: String = this@TheftAlarmService.vehicle.vin

    private fun wrongNotificationMessage(notification: MBBPushNotification<*>) =
      "onMbbPushNotificationReceived(): Received wrong push notification $notification."

    /**
     * Notifications of other types are only logged. A TheftAlarmPushNotification whose isValid is
     * false is dropped without a log line.
     */
    override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
      when (pushNotification) {
        is TheftAlarmPushNotification -> {
          if (pushNotification.isValid()) {
            reloadReport()
          }
        }
        else -> Logger.info("mbbconnector") {
          wrongNotificationMessage(pushNotification)
        }
      }
    }
  }
}
