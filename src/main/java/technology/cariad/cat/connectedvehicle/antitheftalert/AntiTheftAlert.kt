/*
 * Exposes a vehicle's anti-theft alert history as observable loadable data. The connector's HTTP
 * client selects a repository. A bi-proxy loader wraps the repository fetch in performEnsured for
 * the read operation and turns the outcome into a new value or a failure on its context. refresh
 * re-runs that loader, and data exposes the loadable the delegate builds.
 */
package technology.cariad.cat.connectedvehicle.antitheftalert

import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.TransactionHistoryAntiTheftAlert
import technology.cariad.cat.capabilities.definitions.TransactionHistoryAntiTheftAlertDelete
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class AntiTheftAlert internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
) : VehicleCapabilityWithData<TransactionHistoryAntiTheftAlert.Id, AntiTheftAlert.Data> {

    companion object {
        /**
         * Identifies the read operation that performEnsured checks before each history fetch; it
         * is public so other code can refer to the same operation.
         */
        val alertOperation = OperationIdentifier(
            capabilityId = TransactionHistoryAntiTheftAlert.Id,
            operationId = TransactionHistoryAntiTheftAlert.Operations.transactionHistoryAntiTheftAlertRead,
        )
        private val deleteOperation = OperationIdentifier(
            capabilityId = TransactionHistoryAntiTheftAlertDelete.Id,
            operationId = TransactionHistoryAntiTheftAlertDelete.Operations.transactionHistoryAntiTheftAlertRemove,
        )
    }

    override val id: TransactionHistoryAntiTheftAlert.Id = TransactionHistoryAntiTheftAlert.Id

    /**
     * Get anti theft alert history data.
     */
    @Serializable
    data class Data(
        val antiTheftAlertHistory: List<AntiTheftAlertHistory>
    ) : DataWithCarCapturedTimestamp {
        /**
         * Always null, because the history response carries no single car-captured timestamp.
         */
        override val capturedAt: OffsetDateTime?
            get() = null
    }

    /**
     * The when is an expression, so it must cover every HttpClientWrapper type; a new client type
     * needs its own repository branch here.
     */
    private val repository = when (val client = this.connector.httpClient) {
        is HttpClientWrapper.Ktor -> {
            AntiTheftAlertRepositoryImplKtor(
                httpClientWrapper = client
            )
        }
    }

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?
    ) : VehicleCapabilityWithData.DataDelegate<Data>() {

        /**
         * The proxy starts from the supplied dataResult. Its lambda runs on each load, and the
         * outcome reaches observers through context.newValue or context.failure.
         */
        val proxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (val result = this@AntiTheftAlert.performEnsured(operationIdentifier = alertOperation) {
                // A Success whose result or data is null gives Data(emptyList()) instead of
                // failing, so observers see "no alerts" rather than an error. For example, two
                // history entries become Data of two items, and a Failure keeps its original
                // error.
                when (val res = repository.getHistory(vin = this@AntiTheftAlert.vin, connector = connector)) {
                    is Success -> {
                        //return successful result
                        res.result?.data?.let { list ->
                            return@performEnsured Success(Data(list))
                        }
                        //no history in the response: return an empty list
                        return@performEnsured Success(Data(emptyList()))
                    }

                    //return failure result
                    is Failure -> Failure<Data, ConnectedVehicle.Error>(res.error)
                }
            }) {
                //return data proxy in the format of operation result
                is Success -> context.newValue(result.result)
                is Failure -> context.failure(result.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error> get() = proxy.loadable
    }

    override val dataDelegate = DataDelegate(dataResult)
    override val data: Loadable<Data, ConnectedVehicle.Error>
        get() = super.data

    /**
     * Reloading the delegate's loadable triggers the proxy lambda again, so it performs a fresh
     * ensured fetch and leaves cached data untouched.
     */
    fun refresh() {
        dataDelegate.loadableData.reload()
    }

    override fun toString(): String {
        return "AntiTheftAlert(id=$id, vin=$vin)"
    }
}
