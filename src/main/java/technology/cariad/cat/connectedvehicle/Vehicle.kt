/*
 * Gathers every remote feature of one vehicle, identified by its VIN, into a single object. The
 * first init block creates the feature objects, gives them callbacks and persisted results, and
 * lists them in capabilities. Later declarations build a combined data flow and an action
 * coordinator from that list. The second init block starts one collector per data-bearing feature,
 * so each data change reserializes the whole state through the persistence delegate, and then
 * restores each action feature's acknowledged state. Push notification bundles enter through
 * pushNotificationHandler, which the second init block registers with PushNotificationManager, are
 * filtered by VIN and routed to the matching feature before external observers get them.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.observing.reload
import technology.cariad.cat.connectedvehicle.vehiclestatus.CapabilityStatusJob
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.access.Access
import technology.cariad.cat.connectedvehicle.alerts.geofence.Geofence
import technology.cariad.cat.connectedvehicle.alerts.speedalert.SpeedAlert
import technology.cariad.cat.connectedvehicle.alerts.valetalert.ValetAlert
import technology.cariad.cat.connectedvehicle.antitheftalert.AntiTheftAlert
import technology.cariad.cat.connectedvehicle.auxiliaryheating.AuxiliaryHeating
import technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers.AuxiliaryHeatingTimers
import technology.cariad.cat.connectedvehicle.batterychargingcare.BatteryChargingCare
import technology.cariad.cat.connectedvehicle.charging.Charging
import technology.cariad.cat.connectedvehicle.chargingprofiles.ChargingProfiles
import technology.cariad.cat.connectedvehicle.chargingtimers.ChargingTimers
import technology.cariad.cat.connectedvehicle.climatisation.Climatisation
import technology.cariad.cat.connectedvehicle.climatisationtimers.ClimatisationTimers
import technology.cariad.cat.connectedvehicle.common.TimeTriple
import technology.cariad.cat.connectedvehicle.departuretimers.DepartureTimers
import technology.cariad.cat.connectedvehicle.electricdrivingshare.ElectricDrivingShare
import technology.cariad.cat.connectedvehicle.engine.EngineControl
import technology.cariad.cat.connectedvehicle.honkandflash.HonkAndFlash
import technology.cariad.cat.connectedvehicle.lights.Lights
import technology.cariad.cat.connectedvehicle.measurements.Measurements
import technology.cariad.cat.connectedvehicle.mobiledevicepairing.MobileDevicePairing
import technology.cariad.cat.connectedvehicle.mobiledevicepairing.MobileDevicePairingPersistence
import technology.cariad.cat.connectedvehicle.oilLevelStatus.OilLevel
import technology.cariad.cat.connectedvehicle.onlineremoteupdate.OnlineRemoteUpdate
import technology.cariad.cat.connectedvehicle.parkingposition.ParkingPosition
import technology.cariad.cat.connectedvehicle.predictivemaintenance.PredictiveMaintenance
import technology.cariad.cat.connectedvehicle.remotediagnostics.RemoteDiagnostics
import technology.cariad.cat.connectedvehicle.tripstatistics.TripStatistics
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilities
import technology.cariad.cat.connectedvehicle.vehicle.VehicleRepository
import technology.cariad.cat.connectedvehicle.vehicle.VehicleRepositoryImplKtor
import technology.cariad.cat.connectedvehicle.vehicleaction.Acknowledged
import technology.cariad.cat.connectedvehicle.vehicleaction.PendingRequest
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleActionCoordinator
import technology.cariad.cat.connectedvehicle.vehiclehealthinspection.VehicleHealthInspection
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWakeUp
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleHealthWarnings
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleWakeUp
import technology.cariad.cat.connectedvehicle.vehiclewakeup.VehicleWakeUpTrigger
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.Observers
import technology.cariad.cat.observing.result
import technology.cariad.cat.push.PushNotificationManager
import technology.cariad.cat.connectedvehicle.vehiclestatus.SelectiveVehicleStatus
import technology.cariad.cat.observing.value
import technology.cariad.cat.rcc.common.log.TAG
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Kotlin runs property initializers and init blocks in source order, so the order here is a rule:
 * the first init block must assign every feature before combinedDataFlow and
 * vehicleActionCoordinator read capabilities, and the second init block must come after
 * loadableObserver and backgroundJobs. Launches inside this class run in workerScope's context,
 * because coroutineContext delegates to it.
 */
class Vehicle internal constructor(
    val vin: String,
    val connector: ConnectedVehicle.Connector,
    val pushNotificationParser: ((Bundle) -> ConnectedVehicle.PushNotification<*>?)? = null,
    internal val persistence: Persistence? = null,
) : CoroutineScope {

    /**
     * Carries what a Vehicle restores at construction and where it sends new snapshots: data is
     * the decoded snapshot or null, and persistenceDelegate receives each JSON string that
     * serializeState produces.
     */
    class Persistence(
        val data: VehiclePersistableData?,
        val persistenceDelegate: ((String) -> Unit)?
    ) {
        companion object {
            /**
             * Returns a Persistence even when decoding fails, so the delegate still gets later
             * snapshots; the error is returned separately for the caller to inspect.
             */
            fun fromPersistedData(
                connector: ConnectedVehicle.Connector,
                persistedData: String?,
                persistenceDelegate: ((String) -> Unit)? = null
            ): Pair<Persistence, Throwable?> {
                // A null persistedData skips decoding, so the result is null and both the data and
                // the returned error are null.
                val result =
                    persistedData?.let { connector.json.decodePersistedData(it) }
                // On a failed decode getOrNull gives null data and exceptionOrNull gives the
                // cause; on success the second element is null.
                return Persistence(result?.getOrNull(), persistenceDelegate) to result?.exceptionOrNull()
            }
        }
    }

    /**
     * A single holder that the Vehicle passes to most features and also updates from their
     * pending-request callbacks, so every feature sees the same count.
     */
    inner class RemainingActionsCount(initialValue: Int?) {
        /**
         * The only writable side; dispatchRemainingActionsCount writes it, and outside code reads
         * through readOnlyCount or count.
         */
        internal val countFlow = MutableStateFlow(initialValue)
        val readOnlyCount = countFlow.asStateFlow()
        val count
            get() = readOnlyCount.value

        /**
         * Equality looks only at the current count, so two holders that both hold 3 are equal, and
         * two that both hold null are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is RemainingActionsCount) {
                return false
            }
            return count == other.count
        }

        /**
         * A null count hashes to 0, the same as a count of 0, while equals still tells null and 0
         * apart.
         */
        override fun hashCode(): Int = count ?: 0

        override fun toString(): String = "RemainingActionsCount(count=$count)"
    }

    /**
     * Read at the time of each launch, so it does not depend on workerScope being assigned before
     * this line.
     */
    override val coroutineContext: CoroutineContext
        get() = workerScope.coroutineContext

    /**
     * The same WorkerScope backs both the CoroutineScope context and the explicit
     * workerScope.launch calls below.
     */
    internal val workerScope = WorkerScope

    /**
     * The when has no else branch, so it compiles only because Ktor covers every case of
     * HttpClientWrapper; a new wrapper case needs its own repository branch here.
     */
    private val vehicleRepository: VehicleRepository = when (connector.httpClient) {
        is HttpClientWrapper.Ktor -> VehicleRepositoryImplKtor(
            connector.httpClient
        )
    }

    /**
     * The Context is ignored. A bundle that pushNotificationParser cannot turn into a
     * notification, a missing parser, or a notification for another VIN produces no dispatch and
     * no observer call.
     */
    internal val pushNotificationHandler: ((Context, Bundle) -> Unit) = { _, notificationExtras ->
        pushNotificationParser?.invoke(notificationExtras)?.let { notification ->
            if (vin == notification.details.vin) {
                // The message lambda builds its text only when debug logging asks for it.
                Logger.debug(this.TAG) {
                    val vin = this.vin
                    "onPushNotificationReceived(): Received PushNotification: $notification for $vin"
                }
                // Features receive the notification before external observers do, and the order of
                // these two calls keeps it that way.
                dispatchPushNotification(notification)
                observers.notifyEachObserver { observer -> observer(notification) }
            }
        }
    }


    /**
     * Callbacks that receive every push notification matching this VIN, including types that
     * dispatchPushNotification passes to no feature.
     */
    internal val observers: Observers<(ConnectedVehicle.PushNotification<*>) -> Unit> = Observers()

    /**
     * Each feature below is assigned exactly once in the first init block, in an order that lets
     * later features use earlier ones.
     */
    internal val access: Access
    internal val antiTheftAlert: AntiTheftAlert
    internal val auxiliaryHeating: AuxiliaryHeating
    internal val auxiliaryHeatingTimers: AuxiliaryHeatingTimers
    internal val batteryChargingCare: BatteryChargingCare
    internal val climatisationTimers: ClimatisationTimers
    internal val chargingTimers: ChargingTimers
    internal val chargingProfiles: ChargingProfiles
    internal val charging: Charging
    internal val climatisation: Climatisation
    internal val departureTimers: DepartureTimers
    internal val electricDrivingShare: ElectricDrivingShare
    internal val engineControl: EngineControl
    internal val lights: Lights
    internal val mobileDevicePairing: MobileDevicePairing
    internal val speedAlert: SpeedAlert
    internal val valetAlert: ValetAlert
    internal val tripStatistics: TripStatistics
    internal val geofence: Geofence
    internal val vehicleHealthInspection: VehicleHealthInspection
    internal val predictiveMaintenance: PredictiveMaintenance
    internal val measurements: Measurements
    internal val oilLevel: OilLevel
    internal val parkingPosition: ParkingPosition
    internal val remoteDiagnostics: RemoteDiagnostics
    internal val honkAndFlash: HonkAndFlash
    internal val userCapabilities: UserCapabilities
    internal val vehicleWakeUp: VehicleWakeUp
    internal val vehicleWakeUpTrigger: VehicleWakeUpTrigger
    internal val vehicleHealthWakeUp: VehicleHealthWakeUp
    internal val vehicleHealthWarnings: VehicleHealthWarnings
    internal val onlineRemoteUpdate: OnlineRemoteUpdate
    /**
     * Built last in the first init block from all the features; the filterIsInstance calls further
     * down split it into data-bearing features and features with actions.
     */
    internal val capabilities: List<VehicleCapability<*>>
    /**
     * One shared instance passed to most feature constructors.
     */
    internal val remainingActionsCount: RemainingActionsCount

    init {
        // Created first because most feature constructors take it; it starts from the persisted
        // count, or null when there is nothing persisted.
        remainingActionsCount = RemainingActionsCount(persistence?.data?.remainingActionsCount)
        // Every feature gets the vehicle's capability lookup; features with status data load it
        // through loadSelectiveVehicleData, and features with actions share the remaining-actions
        // count and ask for the action status to be reloaded, which runs on the worker scope.
        val capabilityResolver: (Capability.Identifier) -> Capability<*>? = { findCapability(it) }
        val loadSelective: LoadSelectiveVehicleData = { jobs -> loadSelectiveVehicleData(jobs) }
        val reloadActions: ReloadActionStatus = { refresh -> workerScope.launch { reloadActionStatus(refresh) } }
        val data = persistence?.data
        access = Access(connector, vin, data?.accessResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        antiTheftAlert = AntiTheftAlert(connector, vin, data?.antiTheftAlertResult, capabilityResolver)
        auxiliaryHeating = AuxiliaryHeating(connector, vin, data?.auxiliaryHeatingResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        auxiliaryHeatingTimers = AuxiliaryHeatingTimers(connector, vin, data?.auxiliaryHeatingTimersResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        batteryChargingCare = BatteryChargingCare(connector, vin, data?.batteryChargingCareResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        climatisationTimers = ClimatisationTimers(connector, vin, data?.climatisationTimersResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        chargingTimers = ChargingTimers(connector, vin, data?.chargingTimersResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        chargingProfiles = ChargingProfiles(connector, vin, data?.chargingProfilesResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        charging = Charging(connector, vin, data?.chargingResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        climatisation = Climatisation(connector, vin, data?.climatisationResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        departureTimers = DepartureTimers(connector, vin, data?.departureTimersResult, capabilityResolver, loadSelective, reloadActions, remainingActionsCount)
        electricDrivingShare = ElectricDrivingShare(connector, vin, capabilityResolver)
        // The activation data is read from the pairing, which is created after the engine control
        // and reached only when the engine control asks for it.
        engineControl = EngineControl(
            connector,
            vin,
            data?.engineStatusResult,
            { spin: String, timeTriple: TimeTriple<*> -> mobileDevicePairing.getSecuredActivationData(spin, timeTriple) },
            capabilityResolver,
            reloadActions,
            remainingActionsCount
        )
        lights = Lights(connector, vin, data?.lightsResult, capabilityResolver, loadSelective)
        // Pairing keeps its own store, built from connector.dataStore and connector.crypto, apart
        // from the vehicle's persisted data, and shares the engine control's data.
        val mobileDevicePairingPersistence =
            MobileDevicePairingPersistence(connector.dataStore, connector.crypto)
        mobileDevicePairing = MobileDevicePairing(
            connector,
            vin,
            mobileDevicePairingPersistence,
            engineControl.dataDelegate,
            capabilityResolver,
            reloadActions,
            remainingActionsCount
        )
        speedAlert = SpeedAlert(connector, vin, data?.speedAlertResult, capabilityResolver, reloadActions, remainingActionsCount)
        valetAlert = ValetAlert(connector, vin, data?.valetAlertResult, capabilityResolver, reloadActions, remainingActionsCount)
        tripStatistics = TripStatistics(
            connector,
            vin,
            data?.latestTripStatisticsShortTerm,
            data?.latestTripStatisticsLongTerm,
            data?.latestTripStatisticsCyclic,
            data?.allShortTermTripData,
            data?.allLongTermTripData,
            data?.allCyclicTripData,
            capabilityResolver
        )
        geofence = Geofence(connector, vin, data?.geofenceResult, capabilityResolver, reloadActions, remainingActionsCount)
        vehicleHealthInspection = VehicleHealthInspection(connector, vin, data?.vehicleHealthInspectionResult, capabilityResolver, loadSelective)
        predictiveMaintenance = PredictiveMaintenance(
            connector,
            vin,
            data?.predictiveMaintenanceResult,
            data?.predictiveMaintenanceActiveLeadsDataResult,
            data?.predictiveMaintenanceServiceHistoryDataResult,
            capabilityResolver
        )
        measurements = Measurements(connector, vin, data?.measurementsResult, capabilityResolver, loadSelective)
        oilLevel = OilLevel(connector, vin, data?.oilLevelResult, capabilityResolver, loadSelective)
        parkingPosition = ParkingPosition(connector, vin, capabilityResolver)
        remoteDiagnostics = RemoteDiagnostics(connector, vin, data?.remoteDiagnosticsResult, capabilityResolver)
        honkAndFlash = HonkAndFlash(connector, vin, capabilityResolver, reloadActions, remainingActionsCount)
        userCapabilities = UserCapabilities(connector, vin, data?.userCapabilitiesResult, capabilityResolver, reloadActions, remainingActionsCount)
        vehicleWakeUp = VehicleWakeUp(connector, vin, capabilityResolver, reloadActions, remainingActionsCount)
        vehicleWakeUpTrigger = VehicleWakeUpTrigger(connector, vin, capabilityResolver)
        vehicleHealthWakeUp = VehicleHealthWakeUp(connector, vin, capabilityResolver)
        vehicleHealthWarnings = VehicleHealthWarnings(connector, vin, data?.vehicleHealthWarningsResult, capabilityResolver, loadSelective)
        onlineRemoteUpdate = OnlineRemoteUpdate(connector, vin, data?.onlineRemoteUpdateResult, capabilityResolver)
        capabilities = listOf(
            access,
            antiTheftAlert,
            auxiliaryHeating,
            auxiliaryHeatingTimers,
            batteryChargingCare,
            charging,
            chargingProfiles,
            chargingTimers,
            climatisation,
            climatisationTimers,
            departureTimers,
            electricDrivingShare,
            engineControl,
            honkAndFlash,
            lights,
            measurements,
            mobileDevicePairing,
            oilLevel,
            onlineRemoteUpdate,
            parkingPosition,
            userCapabilities,
            speedAlert,
            tripStatistics,
            geofence,
            predictiveMaintenance,
            remoteDiagnostics,
            valetAlert,
            vehicleHealthInspection,
            vehicleHealthWakeUp,
            vehicleHealthWarnings,
            vehicleWakeUp,
            vehicleWakeUpTrigger
        )
    }


    /**
     * Returns null on success and the repository error on failure; on failure no feature's actions
     * are updated.
     */
    internal suspend fun reloadActionStatus(requiresDataRefresh: Boolean): ConnectedVehicle.Error? {
        return loadPendingRequests().let { result ->
            when (result) {
                is Success -> {
                    // Every feature with actions gets the same full list of pending requests along
                    // with the refresh flag.
                    capabilities.filterIsInstance<VehicleCapabilityWithActions<*>>()
                        .forEach {
                            it.actionsDelegate.updateActions(requiresDataRefresh, result.result)
                        }
                    null
                }

                is Failure -> result.error
            }
        }
    }


    /**
     * Declared after the first init block so capabilities is already assigned when this runs;
     * placed above it, the initializer would read capabilities before it is set.
     */
    internal val combinedDataFlow: Flow<Any?> = createCombineFlowFromCapabilities()
    /**
     * One function reference stored once and shared by every collector launched in the second init
     * block.
     */
    internal val loadableObserver: (LoadableResult<*>?) -> Unit = ::onLoadableChanged
    /**
     * Holds one collector job per data-bearing feature, added in the second init block.
     */
    private val backgroundJobs: MutableList<Job> = mutableListOf()

    /**
     * Given each action feature's actionsState in capabilities order together with
     * connector.retryOptions; its lambda calls refreshActionStatus, which reloads pending requests
     * with a data refresh.
     */
    internal val vehicleActionCoordinator =
        VehicleActionCoordinator(
            capabilities.filterIsInstance<VehicleCapabilityWithActions<*>>()
                .map { it.actionsDelegate.actionsState },
            connector.retryOptions
        ) { refreshActionStatus() }

    init {
        // Pushes the app receives reach this vehicle through the process-wide fan-out.
        PushNotificationManager.addListener(pushNotificationHandler)

        // Every emission of any feature's loadable data leads to onLoadableChanged, which
        // reserializes the whole vehicle state and not only the feature that changed.
        capabilities.filterIsInstance<VehicleCapabilityWithData<*, *>>().forEach { capability ->
            backgroundJobs += workerScope.launch {
                capability.data.resultFlow.collect { loadableObserver(it) }
            }
        }

        // Each action feature starts from its persisted acknowledged state, or from a fresh
        // Acknowledged() when there is no persistence or no saved value; this set must match the
        // acknowledged values written in serializeState.
        access.actionsDelegate.restoreAcknowledged(persistence?.data?.accessAcknowledged ?: Acknowledged())
        auxiliaryHeating.actionsDelegate.restoreAcknowledged(persistence?.data?.auxiliaryHeatingAcknowledged ?: Acknowledged())
        auxiliaryHeatingTimers.actionsDelegate.restoreAcknowledged(persistence?.data?.auxiliaryHeatingTimersAcknowledged ?: Acknowledged())
        batteryChargingCare.actionsDelegate.restoreAcknowledged(persistence?.data?.batteryChargingCareAcknowledged ?: Acknowledged())
        charging.actionsDelegate.restoreAcknowledged(persistence?.data?.chargingAcknowledged ?: Acknowledged())
        climatisation.actionsDelegate.restoreAcknowledged(persistence?.data?.climatisationAcknowledged ?: Acknowledged())
        climatisationTimers.actionsDelegate.restoreAcknowledged(persistence?.data?.climatisationTimersAcknowledged ?: Acknowledged())
        chargingTimers.actionsDelegate.restoreAcknowledged(persistence?.data?.chargingTimersAcknowledged ?: Acknowledged())
        chargingProfiles.actionsDelegate.restoreAcknowledged(persistence?.data?.chargingProfilesAcknowledged ?: Acknowledged())
        departureTimers.actionsDelegate.restoreAcknowledged(persistence?.data?.departureTimersAcknowledged ?: Acknowledged())
        engineControl.actionsDelegate.restoreAcknowledged(persistence?.data?.engineControlAcknowledged ?: Acknowledged())
        geofence.actionsDelegate.restoreAcknowledged(persistence?.data?.geofenceAcknowledged ?: Acknowledged())
        honkAndFlash.actionsDelegate.restoreAcknowledged(persistence?.data?.honkAndFlashAcknowledged ?: Acknowledged())
        mobileDevicePairing.actionsDelegate.restoreAcknowledged(persistence?.data?.mobileDevicePairingAcknowledged ?: Acknowledged())
        userCapabilities.actionsDelegate.restoreAcknowledged(persistence?.data?.userCapabilitiesAcknowledged ?: Acknowledged())
        valetAlert.actionsDelegate.restoreAcknowledged(persistence?.data?.valetAlertAcknowledged ?: Acknowledged())
        vehicleWakeUp.actionsDelegate.restoreAcknowledged(persistence?.data?.vehicleWakeUpAcknowledged ?: Acknowledged())
        speedAlert.actionsDelegate.restoreAcknowledged(persistence?.data?.speedAlertAcknowledged ?: Acknowledged())
    }

    /**
     * combine emits only after every source flow has emitted once, then emits a list of the latest
     * values, one per data-bearing feature in capabilities order, each time any of them changes.
     */
    private fun createCombineFlowFromCapabilities(): Flow<Any?> {
        val flows = capabilities.filterIsInstance<VehicleCapabilityWithData<*, *>>()
            .map { it.data.resultFlow }
            .toTypedArray()
        return combine(*flows) { values -> values.toList() }
    }

    /**
     * The result argument is ignored and a full snapshot is taken. With no persistence or no
     * delegate the safe call skips the invoke, and serializeState is not evaluated either.
     */
    private fun onLoadableChanged(result: LoadableResult<*>?) {
        workerScope.launch { persistence?.persistenceDelegate?.invoke(serializeState()) }
    }

    /**
     * Returns null when userCapabilities has no loaded value or when the loaded capabilities have
     * no entry for capabilityId.
     */
    @Suppress("unused") //public API
    fun findCapability(capabilityId: Capability.Identifier): Capability<*>? {
        return userCapabilities.data.value()
            ?.capabilities
            ?.getCapability(capabilityId)
    }

    /**
     * The repository error is rewrapped in a new Failure, and a successful response with no data
     * becomes an empty list, so callers never get a null list.
     */
    internal suspend fun loadPendingRequests(): Result<List<PendingRequest>, ConnectedVehicle.Error> {
        return when (val result = vehicleRepository.loadPendingRequests(connector, vin)) {
            is Failure -> Failure(result.error)
            is Success -> Success(result.result?.data.orEmpty())
        }
    }

    /**
     * Pending action states are refreshed first without a data refresh; if that fails its error is
     * returned and no selective data is requested.
     */
    internal suspend fun loadSelectiveVehicleData(jobs: List<CapabilityStatusJob>): Result<SelectiveVehicleStatus, ConnectedVehicle.Error> {
        reloadActionStatus(false)?.let {
            return Failure(it)
        }

        return vehicleRepository.loadSelectiveVehicleData(jobs, connector, vin)
    }

    /**
     * Auxiliary heating notifications go to both the heating and the timers features. Anti-theft,
     * user capabilities, warnings, car-care and remote-update types trigger a reload instead of
     * handlePushNotification, and the two empty branches reach clients only through the observers
     * notified in pushNotificationHandler.
     */
    private fun dispatchPushNotification(pushNotification: ConnectedVehicle.PushNotification<*>) {
        when (pushNotification) {
            is ConnectedVehicle.PushNotification.Access -> access.handlePushNotification(pushNotification)
            is ConnectedVehicle.PushNotification.AntiTheftAlert -> antiTheftAlert.refresh()
            is ConnectedVehicle.PushNotification.AuxiliaryHeating -> {
                auxiliaryHeating.handlePushNotification(pushNotification)
                auxiliaryHeatingTimers.handlePushNotification(pushNotification)
            }
            is ConnectedVehicle.PushNotification.Charging -> charging.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.Climatisation -> {
                climatisation.handlePushNotification(pushNotification)
            }
            is ConnectedVehicle.PushNotification.ChildPresenceDetection -> {
                //propagate this push message to any registered client.
            }
            is ConnectedVehicle.PushNotification.CustomerMobilityPrediction -> {
                //propagate this push message to any registered client.
            }
            is ConnectedVehicle.PushNotification.EngineControl -> engineControl.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.Geofence -> geofence.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.HonkAndFlash -> honkAndFlash.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.UserCapabilities -> userCapabilities.reloadData()
            is ConnectedVehicle.PushNotification.MobileDevicePairing -> mobileDevicePairing.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.OnlineCarCare -> vehicleHealthWarnings.reloadData()
            is ConnectedVehicle.PushNotification.OnlineRemoteUpdate -> onlineRemoteUpdate.reload()
            is ConnectedVehicle.PushNotification.PredictiveMaintenance -> predictiveMaintenance.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.SpeedAlert -> speedAlert.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.ValetAlert -> valetAlert.handlePushNotification(
                pushNotification
            )
            is ConnectedVehicle.PushNotification.VehicleHealthWarnings -> vehicleHealthWarnings.reloadData()
        }
    }

    /**
     * The arguments are positional, so their order must match the VehiclePersistableData
     * constructor. The resulting JSON is what fromPersistedData decodes on the next construction
     * and what onLoadableChanged passes to the persistence delegate.
     */
    fun serializeState(): String {
        val data = VehiclePersistableData(
            access.data.result(),
            tripStatistics.loadAllShortTerm().result(),
            tripStatistics.loadAllLongTerm().result(),
            tripStatistics.loadAllCyclic().result(),
            antiTheftAlert.data.result(),
            auxiliaryHeating.data.result(),
            auxiliaryHeatingTimers.data.result(),
            batteryChargingCare.data.result(),
            charging.data.result(),
            chargingProfiles.data.result(),
            chargingTimers.data.result(),
            climatisation.data.result(),
            climatisationTimers.data.result(),
            departureTimers.data.result(),
            engineControl.data.result(),
            geofence.data.result(),
            lights.data.result(),
            measurements.data.result(),
            oilLevel.data.result(),
            speedAlert.data.result(),
            userCapabilities.data.result(),
            valetAlert.data.result(),
            vehicleHealthInspection.data.result(),
            vehicleHealthWarnings.data.result(),
            onlineRemoteUpdate.data.result(),
            predictiveMaintenance.data.result(),
            predictiveMaintenance.activeLeads.result(),
            predictiveMaintenance.serviceHistory.result(),
            remoteDiagnostics.data.result(),

            tripStatistics.loadLatestShortTerm().result(),
            tripStatistics.loadLatestLongTerm().result(),
            tripStatistics.loadLatestCyclic().result(),

            //actions data
            access.actionsDelegate.acknowledgedState.getValue(),
            auxiliaryHeating.actionsDelegate.acknowledgedState.getValue(),
            auxiliaryHeatingTimers.actionsDelegate.acknowledgedState.getValue(),
            batteryChargingCare.actionsDelegate.acknowledgedState.getValue(),
            charging.actionsDelegate.acknowledgedState.getValue(),
            chargingProfiles.actionsDelegate.acknowledgedState.getValue(),
            chargingTimers.actionsDelegate.acknowledgedState.getValue(),
            climatisation.actionsDelegate.acknowledgedState.getValue(),
            climatisationTimers.actionsDelegate.acknowledgedState.getValue(),
            engineControl.actionsDelegate.acknowledgedState.getValue(),
            departureTimers.actionsDelegate.acknowledgedState.getValue(),
            geofence.actionsDelegate.acknowledgedState.getValue(),
            honkAndFlash.actionsDelegate.acknowledgedState.getValue(),
            mobileDevicePairing.actionsDelegate.acknowledgedState.getValue(),
            speedAlert.actionsDelegate.acknowledgedState.getValue(),
            userCapabilities.actionsDelegate.acknowledgedState.getValue(),
            valetAlert.actionsDelegate.acknowledgedState.getValue(),
            vehicleWakeUp.actionsDelegate.acknowledgedState.getValue(),
            remainingActionsCount.count,
        )

        // Uses the connector's json instance, the same one fromPersistedData decodes with, so both
        // sides agree on the format.
        return connector.json.encodeToString(VehiclePersistableData.serializer(), data)
    }

    /**
     * Writes only when the value differs. With a count of 2, a report of 2 changes nothing, 3
     * publishes 3 to readOnlyCount collectors, and null clears it.
     */
    private fun dispatchRemainingActionsCount(pendingRequestsCount: Int?) {
        remainingActionsCount.also { countHolder ->
            if (countHolder.count != pendingRequestsCount) {
                countHolder.countFlow.value = pendingRequestsCount
            }
        }
    }

    /**
     * Called by vehicleActionCoordinator; it differs from loadSelectiveVehicleData's call only in
     * asking features for a data refresh.
     */
    internal suspend fun refreshActionStatus() = reloadActionStatus(true)
}
