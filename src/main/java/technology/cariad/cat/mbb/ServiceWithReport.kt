/*
 * Holds a service's report as a loadable result that can be loaded, reloaded, observed and stored
 * as JSON. Loading goes through reportProxy into loadReport. With an operation ID, it performs
 * that operation and passes the returned operation list to the subclass's fetchReport. Without
 * one, it uses the vehicle's cached operation list while the service is enabled, and otherwise
 * fails with InsufficientPermissions. Every change of the loadable's value notifies the vehicle's
 * observers asynchronously. Equality, hashing and serialization all use the current loadable
 * result, and the companion functions rebuild that result from the "report" key.
 */
package technology.cariad.cat.mbb

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.contextWithVehicleIdentifier
import technology.cariad.cat.mbb.exceptions.withServiceId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createProxy
import technology.cariad.cat.observing.decodeLoadableResultLoadedAtFirstWithInstantiator
import technology.cariad.cat.observing.decodeLoadableResultWithInstantiator
import technology.cariad.cat.observing.encodeLoadableResult
import technology.cariad.cat.observing.observe
import technology.cariad.cat.observing.reload
import technology.cariad.cat.observing.result
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withVin
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Gives access to a loadable resource. If the operation ID is set, the report is loaded through
 * that operation. Otherwise, it relies on the operation list already cached in the vehicle object.
 */
@Suppress("KDocUnresolvedReference")
abstract class ServiceWithReport<Report: JSONSerializable>(
    override val serviceId: ServiceId,
    override val vehicle: Vehicle,
    reportResult: LoadableResult<Report>?,
): MBBService, JSONSerializable {

    // Convenience

    /**
     * @returns the report result as a loadable.
     */
    val loadable: Loadable<Report, MBBError>
        get() {
            // Comes from the proxy, so loading, reloading and observing here all act on the same
            // result that reportProxy holds.
            return reportProxy.loadable
        }

    // Interface

    val reportProxy = createProxy<Report, MBBError>(reportResult) { resultHandler ->
        loadReport(resultHandler = resultHandler)
    }

    /**
     * Must be declared before the init block: property initializers and init blocks run in source
     * order, so placing it after would register an uninitialized observer.
     */
    private val reportObserver: (LoadableResult<Report>?) -> Unit = { result ->
        onReportChanged(result)
    }

    init {
        // Registered during construction, which relies on reportProxy and reportObserver already
        // being initialized above.
        loadable.getValueNotifier().observe(notifyScope = WorkerScope,
            observer = reportObserver
        )
    }

    /**
     * @returns an operationId if we want to load via [.load], null otherwise.
     */
    abstract val operationId: OperationId?

    /**
     * Loads the report.
     */
    open suspend fun awaitReport(): Result<Report, MBBError> {
        // Suspends until the proxy's load finishes; the proxy was created with a block that calls
        // loadReport.
        return reportProxy.load()
    }

    /**
     * Fetches the report using the given operation list.
     *
     * @param resultHandler is the result handler that is called with the completion
     */
    abstract fun fetchReport(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        resultHandler: (result: Result<Report, MBBError>) -> Unit
    )

    // Helpers

    /**
     * @returns true if an operation ID is set and the operation is permitted, false otherwise.
     */
    open fun canLoadReport(): Boolean {
        // Without an operation ID this returns false, even though loadReport can still serve a
        // report from the vehicle's cached operation list.
        val operationId = operationId ?: return false
        return isOperationPermitted(operationId = operationId)
    }

    /**
     * Reloads the report.
     */
    fun reloadReport() {
        // Goes through the loadable, so the reload result reaches reportObserver like any other
        // value change.
        loadable.reload()
    }

    /**
     * @param result is the result set on the value notifier.
     */
    private fun onReportChanged(result: LoadableResult<Report>?) {
        // The result itself is not read; any change simply prompts vehicle observers to read the
        // service again.
        vehicle.notifyObserversAsync()
    }

    /**
     * @param resultHandler is the result handler that is called with the report.
     */
    private fun loadReport(
        resultHandler: (result: Result<Report, MBBError>) -> Unit
    ) {
        // Read once, so the null check and the performOperation call use the same ID.
        val operationId = operationId
        if (operationId != null) {
            // Request the operation list for the operation ID.
            performOperation(
                operationId = operationId,
                completionHandler = WorkerHandler,
                completion = { error ->
                    handleReportError(
                        resultHandler = resultHandler,
                        error = error
                    )
                }
            ) { operationList, _, _ ->
                handleOperationList(
                    resultHandler = resultHandler,
                    operationList = operationList
                )
            }
        } else {
            // Otherwise, we check the local cache of the vehicle.
            val operationList = vehicle.operationList.value()?.takeIf { isEnabled() }
            // Null here covers two cases folded together by takeIf: no cached operation list, or
            // isEnabled() returned false.
            if (operationList != null) {
                fetchReport(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                    resultHandler = resultHandler
                )
            } else {
                // No cached operation list or the service is disabled: report missing permissions.
                val error =
                    ContextualizedErrorContext.contextWithVehicleIdentifier(vin).let { context ->
                        MBBError.InsufficientPermissions(
                            context = context.withVin(vin)
                                .withServiceId(serviceId = serviceId)
                        )
                    }
                // Fails through the same handler a successful fetch would use, so proxy callers
                // receive a Failure instead of a report.
                resultHandler(Failure<Report, MBBError>(error))
            }
        }
    }

    /**
     * @param resultHandler is the result handler that is called with the error
     */
    private fun handleReportError(
        resultHandler: (result: Result<Report, MBBError>) -> Unit,
        error: MBBError?
    ) {
        // A null error is dropped, so resultHandler is not called for it.
        if (error != null) {
            resultHandler(Failure<Report, MBBError>(error))
        }
    }

    /**
     * @param resultHandler is the result handler that is called with the report.
     */
    private fun handleOperationList(
        resultHandler: (result: Result<Report, MBBError>) -> Unit,
        operationList: OperationList
    ) {
        // Passes the freshly fetched list, together with mbbConnector, to the subclass, which
        // completes resultHandler.
        fetchReport(
            mbbConnector = mbbConnector,
            operationList = operationList,
            resultHandler = resultHandler
        )
    }

    // Overrides for Any

    override fun toString(): String {
        // Shows the short VIN and the loadable's current result, which changes as loading
        // progresses.
        return "${ServiceWithReport::class.java.simpleName}" +
                "(serviceId=${serviceId.rawValue}, " +
                "vehicle=${vehicle.vin}, " +
                "report=${loadable.result()})"
    }

    /**
     * Services are equal when their service ID, vehicle short VIN and current loadable result
     * match; the Report type argument is not compared, and the outcome can change as the report
     * loads.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceWithReport<*>) return false

        if (serviceId != other.serviceId) return false
        if (vehicle.vin != other.vehicle.vin) return false
        if (loadable.result() != other.loadable.result()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serviceId.hashCode()
        // Uses the usual 31-multiplier combination over the same three fields that equals
        // compares, keeping the two consistent.
        result = 31 * result + vehicle.vin.hashCode()
        result = 31 * result + loadable.result().hashCode()
        return result
    }

    // Overrides for JSONSerializable

    override fun serialize(): JSONObject {
        // Stored under the "report" key, which both companion decoders read.
        return JSONObject().encodeLoadableResult(loadable.result(), "report")
    }

    // Companion

    companion object {
        /**
         * Returns null when the JSON is null or decoding throws a JSONException, which is logged
         * at info level; uses the loaded-at-first decoder variant.
         */
        fun <T> deserializeReport2(json: JSONObject?, instantiator: JSONInstantiator<T>): LoadableResult<T?>? {
            return if (json != null) {
                try {
                    json.decodeLoadableResultLoadedAtFirstWithInstantiator(instantiator, "report")
                } catch (e: JSONException) {
                    Logger.info("mbbconnector", e) {
                        "deserializeReport(): Unable to deserialize loadable result from $json."
                    }
                    null
                }
            } else {
                null
            }
        }

        /**
         * Same null and error handling as deserializeReport2, but with the plain decoder; its log
         * message also names deserializeReport.
         */
        fun <T> restoreReport(json: JSONObject?, instantiator: JSONInstantiator<T>): LoadableResult<T>? {
            return if (json != null) {
                try {
                    json.decodeLoadableResultWithInstantiator(instantiator, "report")
                } catch (e: JSONException) {
                    Logger.info("mbbconnector", e) {
                        "deserializeReport(): Unable to deserialize loadable result from $json."
                    }
                    null
                }
            } else {
                null
            }
        }
    }
}
