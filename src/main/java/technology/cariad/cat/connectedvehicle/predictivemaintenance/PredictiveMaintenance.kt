/*
 * Exposes a vehicle's predictive-maintenance information as three results that reload
 * independently: prediction status, active leads and service history. Each result sits in a
 * delegate that wraps a bi-proxy. The proxy's reloader runs a repository call through
 * performEnsured under one of the operation identifiers below, then completes the proxy with
 * mapped data or fails it with the call's error. The repository is picked once from the
 * connector's HTTP client. Push notifications trigger reloads of only the result they concern.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import technology.cariad.cat.capabilities.Capability
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.definitions.PredictiveMaintenance.Id
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicleOperationId
import technology.cariad.cat.connectedvehicle.DataWithCarCapturedTimestamp
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * The Connected Vehicle Predictive Maintenance capability.
 */
class PredictiveMaintenance internal constructor(

	override val connector: ConnectedVehicle.Connector,
	override val vin: String,
	dataResult: LoadableResult<Data>?,
	activeLeadsDataResult: LoadableResult<ActiveLeadsData>?,
	serviceHistoryDataResult: LoadableResult<ServiceHistoryData>?,
	override val capabilityResolver: (Capability.Identifier) -> Capability<*>?

) : VehicleCapabilityWithData<Id, PredictiveMaintenance.Data> {

	override val id = Id

	companion object {
		/**
		 * The three read operations' identifiers, which the delegates pass to performEnsured. Each
		 * pairs the capability Id with a Fake operation id holding a fixed string.
		 */
		val predictionStatusIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("getPredictionsStatusFakeOperationId")
		)

		val activeLeadsIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("getActiveLeadsFakeOperationId")
		)

		val serviceHistoryIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("getServiceHistoryFakeOperationId")
		)

		private val resetPredictionStatusIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("resetPredictionStatusFakeOperationId")
		)

		private val setModelsVisibilityIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("setModelsVisibilityFakeOperationId")
		)

		private val postLeadIdentifier = OperationIdentifier(
			capabilityId = Id,
			cvOperationId = ConnectedVehicleOperationId.Fake("postLeadFakeOperationId")
		)
	}

	/**
	 * This when is an expression with no else branch, so it must be exhaustive. Adding an
	 * HttpClientWrapper subtype therefore needs a matching repository branch here.
	 */
	private val repository: PredictiveMaintenanceRepository = when (connector.httpClient) {
		is HttpClientWrapper.Ktor -> PredictiveMaintenanceRepositoryImplKtor(connector.httpClient)
	}

	@Serializable
	data class Data(
		val predictions: List<Prediction>
	) : DataWithCarCapturedTimestamp {
		/**
		 * Always null, because Data keeps no capture time. Consumers reading it through
		 * DataWithCarCapturedTimestamp get no timestamp for predictions.
		 */
		override val capturedAt: OffsetDateTime?
			get() = null
	}

	@Serializable
	data class ActiveLeadsData(
		val activeLeads: List<Lead>
	)

	@Serializable
	data class ServiceHistoryData(
		val serviceHistoryEntries: List<ServiceHistoryEntry>
	)

	/**
	 * Each delegate is seeded with its possibly null constructor result. Its proxy's reloader
	 * calls the repository only when a load or reload runs.
	 */
	override val dataDelegate = DataDelegate(dataResult)

	private val leadDataDelegate = LeadDataDelegate(activeLeadsDataResult)

	private val serviceHistoryDataDelegate = ServiceHistoryDataDelegate(serviceHistoryDataResult)

	val activeLeads
		get() = leadDataDelegate.loadableData

	val serviceHistory
		get() = serviceHistoryDataDelegate.loadableData

	fun handlePushNotification(pushNotification: ConnectedVehicle.PushNotification.PredictiveMaintenance) {
		// A lead notification reloads only the active leads, and a prediction change reloads only
		// the prediction data. No notification here ever reloads the service history.
		when (pushNotification.details) {

			is PredictiveMaintenancePushNotificationDetails.LeadCreated,
			is PredictiveMaintenancePushNotificationDetails.LeadStatus -> {
				leadDataDelegate.loadableData.reload()
			}

			is PredictiveMaintenancePushNotificationDetails.PredictionChanged -> {
				dataDelegate.loadableData.reload()
			}

			else -> {}

		}
	}

	/**
	 * Only id and vin are printed, so the loaded data never shows up in logs that use toString.
	 */
	override fun toString(): String = "PredictiveMaintenance(id=$id, vin=$vin)"

	inner class DataDelegate(
		dataResult: LoadableResult<Data>?
	) : VehicleCapabilityWithData.DataDelegate<Data>() {
		/**
		 * The reloader completes with Data on Success and passes the Failure's error unchanged to
		 * fail. It uses the enclosing capability's repository, vin and connector.
		 */
		private val proxy = createBiProxy<Data, ConnectedVehicle.Error>(
			dataResult,
			loadingHandler = { context ->
				when (val result = this@PredictiveMaintenance.performEnsured(predictionStatusIdentifier) {
					repository.getStatus(vin, connector)
				}) {
					is Success -> {
						// A successful call whose result, data or predictions is null completes
						// with an empty list. Observers therefore cannot tell a missing payload
						// from "no predictions".
						val prediction = result.result?.data?.predictions ?: emptyList()
						context.newValue(Data(prediction))
					}
					is Failure -> {
						context.failure(result.error)
					}
				}
			}
		)

		override val loadableData
			get() = proxy.loadable
	}

	inner class LeadDataDelegate(dataResult: LoadableResult<ActiveLeadsData>?) : VehicleCapabilityWithData.DataDelegate<ActiveLeadsData>() {

		private val proxy = createBiProxy<ActiveLeadsData, ConnectedVehicle.Error>(
			dataResult,
			loadingHandler = { context ->
				when (val result = this@PredictiveMaintenance.performEnsured(activeLeadsIdentifier) {
					repository.getActiveLeads(vin, connector)
				}) {
					is Success -> {
						// As with predictions, a null response or null leads completes with an
						// empty lead list instead of failing.
						context.newValue(ActiveLeadsData(activeLeads = result.result?.leads ?: emptyList()))
					}
					is Failure -> {
						context.failure(result.error)
					}
				}
			}
		)

		override val loadableData
			get() = proxy.loadable

	}

	inner class ServiceHistoryDataDelegate(dataResult: LoadableResult<ServiceHistoryData>?) : VehicleCapabilityWithData.DataDelegate<ServiceHistoryData>() {

		private val proxy = createBiProxy<ServiceHistoryData, ConnectedVehicle.Error>(
			dataResult,
			loadingHandler = { context ->

				val serviceHistoryResult: Result<ServiceHistoryData, ConnectedVehicle.Error> =
					when (val result = this@PredictiveMaintenance.performEnsured(serviceHistoryIdentifier) {
						repository.getServiceHistory(vin, connector)
					}) {
						is Success -> {
							// Each service entry is converted by toServiceHistoryEntry in the same
							// order. A null response or null services yields an empty history.
							val entries = result.result?.data?.map { it.toServiceHistoryEntry() } ?: emptyList()
							Success(ServiceHistoryData(entries))
						}
						is Failure -> {
							Failure(result.error)
						}
					}

				when (serviceHistoryResult) {
					is Success -> {
						// The mapping above first builds a Result; this second when turns it into
						// complete or fail, matching the other two delegates' outcomes.
						context.newValue(serviceHistoryResult.result)
					}
					is Failure -> {
						context.failure(serviceHistoryResult.error)
					}
				}

			}
		)

		override val loadableData
			get() = proxy.loadable

	}

}
