/*
 * Exposes a vehicle's remote diagnosis result as loadable capability data. RemoteDiagnostics picks
 * a repository from the connector's HTTP client, and its inner DataDelegate builds a proxy over
 * the optional initial result. When the proxy loads, it fetches diagnostics for the VIN through
 * performEnsured and wraps the Diagnose in Data. It then reports either the new value or the error
 * to the proxy context. Consumers read the outcome through data, which comes from the delegate's
 * loadableData.
 */
package technology.cariad.cat.connectedvehicle.remotediagnostics

import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.RemoteDiagnosis
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleOperationId
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * dataResult may be null and only seeds the data proxy. getCapability resolves platform
 * capabilities by id.
 */
class RemoteDiagnostics(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    dataResult: LoadableResult<Data>?,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
) : VehicleCapabilityWithData<RemoteDiagnosis.Id, RemoteDiagnostics.Data> {

    @Serializable
    data class Data(
        val diagnosticResult: Diagnose
    ) : DataWithCarCapturedTimestamp{
        /**
         * The diagnostics payload carries no capture time, so capturedAt is always null.
         */
        override val capturedAt: OffsetDateTime?
            get() = null
    }

    override val id: RemoteDiagnosis.Id = RemoteDiagnosis.Id

    /**
     * The repository is chosen once, at construction, and only the Ktor client wrapper is matched
     * here.
     */
    private val repository: RemoteDiagnosticsRepository =
        when (connector.httpClient) {
            is HttpClientWrapper.Ktor -> RemoteDiagnosticsRepositoryImplKtor(connector.httpClient)
        }

    override val dataDelegate: DataDelegate = DataDelegate(dataResult)

    inner class DataDelegate(
        dataResult: LoadableResult<Data>?
    ) : VehicleCapabilityWithData.DataDelegate<Data>() {

        // The lambda performs the fetch on each load. A failed fetch is forwarded to
        // context.failure with its error unchanged.
        private val dataProxy = createBiProxy<Data, ConnectedVehicle.Error>(dataResult) { context ->
            when (
                val diagnosticsResult = this@RemoteDiagnostics.performEnsured(
                    operationIdentifier
                ) {
                    // vin and connector come from the enclosing RemoteDiagnostics instance, which
                    // is why DataDelegate is an inner class.
                    repository.fetchDiagnostics(vin, connector)
                }
            ) {
                is Success -> {
                    // The fetched Diagnose is wrapped in Data and handed to newValueOrUnchanged on
                    // the proxy context.
                    when(
                        val result: Result<Data, ConnectedVehicle.Error> = Success(Data(diagnosticsResult.result))
                    ) {
                        is Success -> context.newValueOrUnchanged(result.result)
                        is Failure -> context.failure(result.error)
                    }
                }

                is Failure -> context.failure(diagnosticsResult.error)
            }
        }

        override val loadableData: Loadable<Data, ConnectedVehicle.Error>
            get() = dataProxy.loadable
    }

    /**
     * This returns the superclass value, which is backed by dataDelegate.loadableData.
     */
    override val data: Loadable<Data, ConnectedVehicle.Error>
        get() = super.data

    companion object {
        /**
         * This identifier is passed to performEnsured for every fetch. It uses a Fake operation id
         * with a fixed identifier string.
         */
        internal val operationIdentifier = OperationIdentifier(
            capabilityId = RemoteDiagnosis.Id,
            cvOperationId = ConnectedVehicleOperationId.Fake(rawValue = "getRemoteDiagnosticsFakeOperationId")
        )
    }

    override fun toString(): String {
        return "RemoteDiagnostics(id=$id, vin=$vin)"
    }

}
