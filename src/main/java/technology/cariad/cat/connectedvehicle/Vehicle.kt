/*
 * Gathers every remote feature of one vehicle, identified by its VIN, into a single object. The
 * first init block creates the feature objects, gives them callbacks and persisted results, and
 * lists them in capabilities. Later declarations build a combined data flow and an action
 * coordinator from that list. The second init block starts one collector per data-bearing feature,
 * so each data change reserializes the whole state through the persistence delegate, and then
 * restores each action feature's acknowledged state. Push notification bundles enter through
 * pushNotificationHandler, are filtered by VIN and routed to the matching feature before external
 * observers get them.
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
    val pushNotificationParser: ((Bundle) -> ConnectedVehicle.PushNotification?)? = null,
    private val persistence: Persistence? = null,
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
    val workerScope = WorkerScope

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
    internal val pushNotificationHandler: ((Context, Bundle) -> Unit?) = { _, notificationExtras ->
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
    internal val observers: Observers<(ConnectedVehicle.PushNotification) -> Unit> = Observers()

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
    internal val capabilities: List<VehicleCapability>
    /**
     * One shared instance passed to most feature constructors.
     */
    internal val remainingActionsCount: RemainingActionsCount

    init {
        // Created first because most feature constructors take it; it starts from the persisted
        // count, or null when there is nothing persisted.
        remainingActionsCount = RemainingActionsCount(persistence?.data?.remainingActionsCount)
        // Most action features follow this callback shape: on success the action's push
        // notification goes to dispatchAction; on error the details become a notification, with a
        // fixed MobileAction naming the failed request; and the pending-request count goes to
        // dispatchRemainingActionsCount.
        access = Access(
            connector,
            vin,
            persistence?.data?.accessResult,
            { access ->
                dispatchAction(access.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                // A worked case: if error.details is null, the safe call yields null, takeIf keeps
                // null, and the elvis operator chooses MobileErrorDetails.Unknown; a details value
                // that maps to PushNotification.Unknown is also dropped by takeIf and ends as
                // MobileErrorDetails.Unknown.
                dispatchAction(MobileAction.START_ACCESS_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Gets only a pending-count callback, so its results reach no dispatchAction; push
        // notifications for it trigger refresh() instead.
        antiTheftAlert = AntiTheftAlert(
            connector,
            vin,
            persistence?.data?.antiTheftAlertResult
        ) { pendingRequestCount ->
            dispatchRemainingActionsCount(pendingRequestCount)
        }
        // Same success, error and count wiring as Access, with START_AUXILIARY_HEATING_ACTION
        // reported on error.
        auxiliaryHeating = AuxiliaryHeating(
            connector,
            vin,
            persistence?.data?.auxiliaryHeatingResult,
            { auxiliaryHeating ->
                dispatchAction(auxiliaryHeating.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.START_AUXILIARY_HEATING_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // The success callback ignores its argument and always dispatches the
        // AUXILIARY_HEATING_TIMERS data notification rather than one derived from an action.
        auxiliaryHeatingTimers = AuxiliaryHeatingTimers(
            connector,
            vin,
            persistence?.data?.auxiliaryHeatingTimersResult,
            {
                dispatchAction(VehicleData.AUXILIARY_HEATING_TIMERS.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.UPDATE_AUXILIARY_HEATING_TIMERS_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report SET_BATTERY_CHARGING_CARE_ACTION.
        batteryChargingCare = BatteryChargingCare(
            connector,
            vin,
            persistence?.data?.batteryChargingCareResult,
            { batteryChargingCare ->
                dispatchAction(batteryChargingCare.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_BATTERY_CHARGING_CARE_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report SET_CLIMATISATION_TIMERS_ACTION.
        climatisationTimers = ClimatisationTimers(
            connector,
            vin,
            persistence?.data?.climatisationTimersResult,
            { climatisationTimers ->
                dispatchAction(climatisationTimers.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_CLIMATISATION_TIMERS_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report SET_CHARGING_TIMERS_ACTION.
        chargingTimers = ChargingTimers(
            connector,
            vin,
            persistence?.data?.chargingTimersResult,
            { chargingTimers ->
                dispatchAction(chargingTimers.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_CHARGING_TIMERS_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report SET_CHARGING_PROFILES_ACTION.
        chargingProfiles = ChargingProfiles(
            connector,
            vin,
            persistence?.data?.chargingProfilesResult,
            { chargingProfiles ->
                dispatchAction(chargingProfiles.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_CHARGING_PROFILES_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report START_STOP_CHARGING_ACTION.
        charging = Charging(
            connector,
            vin,
            persistence?.data?.chargingResult,
            { charging ->
                dispatchAction(charging.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.START_STOP_CHARGING_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Success is split by action type: window heating dispatches only the window-heating data
        // notification, while climatisation and de-climatisation dispatch both the climatisation
        // and the window-heating notifications, in that order.
        climatisation = Climatisation(
            connector,
            vin,
            persistence?.data?.climatisationResult,
            { climatisation ->
                when (climatisation.action) {
                    is Climatisation.Action.WindowHeating -> {
                        dispatchAction(VehicleData.CLIMATISATION_WINDOW_HEATING.toPushNotification(vin))
                    }

                    is Climatisation.Action.DeClimatisation,
                    is Climatisation.Action.Climatisation,
                    -> {
                        dispatchAction(VehicleData.CLIMATISATION.toPushNotification(vin))
                        dispatchAction(VehicleData.CLIMATISATION_WINDOW_HEATING.toPushNotification(vin))
                    }

                }
            },
            { _, error ->
                when (error.action) {
                    is Climatisation.Action.DeClimatisation,
                    is Climatisation.Action.Climatisation,
                    -> {
                        // Climatisation and de-climatisation errors share
                        // START_STOP_CLIMATISATION_ACTION, with the same Unknown fallback for
                        // details as the other features.
                        val detected =
                            error.details?.toPushNotification(vin)
                                .takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                                ?: MobileErrorDetails.Unknown
                        dispatchAction(MobileAction.START_STOP_CLIMATISATION_ACTION.toPushNotification(vin, detected))
                    }

                    is Climatisation.Action.WindowHeating -> {
                        // Window heating errors report their own START_STOP_WINDOW_HEATING_ACTION
                        // instead.
                        val detected =
                            error.details?.toPushNotification(vin)
                                .takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                                ?: MobileErrorDetails.Unknown
                        dispatchAction(MobileAction.START_STOP_WINDOW_HEATING_ACTION.toPushNotification(vin, detected))
                    }
                }
            },
            { pendingRequestsCount ->
                dispatchRemainingActionsCount(pendingRequestsCount)
            },
            remainingActionsCount
        )
        // Same wiring as Access; errors report SET_DEPARTURE_TIMERS_ACTION.
        departureTimers = DepartureTimers(
            connector,
            vin,
            persistence?.data?.departureTimersResult,
            { departureTimers ->
                dispatchAction(departureTimers.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_DEPARTURE_TIMERS_ACTION.toPushNotification(vin, detected))
            },
            { pendingRequestCount ->
                dispatchRemainingActionsCount(pendingRequestCount)
            },
            remainingActionsCount
        )
        // Takes no persisted result and only reports pending-request counts.
        electricDrivingShare = ElectricDrivingShare(
            connector,
            vin
        ) { pendingRequestsCount ->
            dispatchRemainingActionsCount(pendingRequestsCount)
        }
        // The first lambda reads mobileDevicePairing when it is called, not when it is created;
        // mobileDevicePairing is assigned further down, so the lambda must not run before that
        // assignment. This feature has no pending-count callback.
        engineControl = EngineControl(
            connector,
            vin,
            persistence?.data?.engineStatusResult,
            { vin: String, requestCount: TimeTriple? ->
                mobileDevicePairing.getSecuredActivationData(vin, requestCount)
            },
            { engineStatus ->
                dispatchAction(engineStatus.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.START_STOP_ENGINE_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Success always dispatches the LIGHTS data notification. An error picks its MobileAction
        // by subtype: authentication and other errors give START_LIGHTS_ACTION, and both
        // remote-parking errors give START_STOP_REMOTE_PARKING_ACTION.
        lights = Lights(
            connector,
            vin,
            persistence?.data?.lightsResult,
            { lightsStatus ->
                dispatchAction(VehicleData.LIGHTS.toPushNotification(vin))
            },
            { e ->
                val action = when (e) {
                    is Lights.Error.AuthenticationError -> MobileAction.START_LIGHTS_ACTION
                    is Lights.Error.Other -> MobileAction.START_LIGHTS_ACTION
                    is Lights.Error.RemoteParkingError -> MobileAction.START_STOP_REMOTE_PARKING_ACTION
                    is Lights.Error.RemoteParkAssistError -> MobileAction.START_STOP_REMOTE_PARKING_ACTION
                }
                // Here errorDetails is used without a safe call, so only a mapping to
                // PushNotification.Unknown falls back to MobileErrorDetails.Unknown.
                val detected =
                    e.errorDetails.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(action.toPushNotification(vin, detected))
            }
        )
        // Pairing keeps its own store, built from connector.dataStore and connector.crypto, apart
        // from the Vehicle's Persistence snapshot.
        val mobileDevicePairingPersistence =
            MobileDevicePairingPersistence(connector.dataStore, connector.crypto)
        // Takes engineControl.dataDelegate, so engineControl must already be constructed, which
        // the order above guarantees.
        mobileDevicePairing = MobileDevicePairing(
            connector,
            vin,
            mobileDevicePairingPersistence,
            engineControl.dataDelegate,
            { vehicle ->
                dispatchAction(MobileAction.MOBILE_DEVICE_PAIRING.toPushNotification(vin))
            }, { it, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                // The failed operation picks the notification: Start reports MOBILE_DEVICE_PAIRING
                // and Delete reports MOBILE_DEVICE_UNPAIRING, both carrying the detected details.
                val action = when (it) {
                    is MobileDevicePairing.ActionValue.Start -> MobileAction.MOBILE_DEVICE_PAIRING.toPushNotification(
                        vin,
                        detected
                    )

                    is MobileDevicePairing.ActionValue.Delete -> MobileAction.MOBILE_DEVICE_UNPAIRING.toPushNotification(
                        vin,
                        detected
                    )
                }
                dispatchAction(action)
            },
            remainingActionsCount
        )
        // Same success and error wiring as Access with SET_SPEED_ALERT_ACTION, but it has no
        // pending-count callback; it still gets the shared count holder.
        speedAlert = SpeedAlert(
            connector,
            vin,
            persistence?.data?.speedAlertResult,
            { speedAlert ->
                dispatchAction(speedAlert.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_SPEED_ALERT_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Same shape as SpeedAlert; errors report SET_VALET_ALERT_ACTION.
        valetAlert = ValetAlert(
            connector,
            vin,
            persistence?.data?.valetAlertResult,
            { valetAlert ->
                dispatchAction(valetAlert.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_VALET_ALERT_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Restores six persisted trip values (latest and all, each for short-term, long-term and
        // cyclic), and every update dispatches the TRIP_STATISTICS data notification.
        tripStatistics = TripStatistics(
            connector,
            vin,
            persistence?.data?.latestTripStatisticsShortTerm,
            persistence?.data?.latestTripStatisticsLongTerm,
            persistence?.data?.latestTripStatisticsCyclic,
            persistence?.data?.allShortTermTripData,
            persistence?.data?.allLongTermTripData,
            persistence?.data?.allCyclicTripData
        ) { lightsStatus ->
            dispatchAction(VehicleData.TRIP_STATISTICS.toPushNotification(vin))
        }
        geofence = Geofence(
            connector,
            vin,
            persistence?.data?.geofenceResult,
            { geofence ->
                dispatchAction(geofence.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.SET_GEOFENCE_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Only the second callback dispatches anything, the GET_VEHICLE_HEALTH_DATA action
        // notification.
        vehicleHealthInspection = VehicleHealthInspection(
            connector,
            vin,
            persistence?.data?.vehicleHealthInspectionResult,
            { _ ->
                // no handling needed
            },
            { _ ->
                dispatchAction(MobileAction.GET_VEHICLE_HEALTH_DATA.toPushNotification(vin))
            }
        )
        // Restores three persisted results: the main data, active leads and service history, which
        // serializeState writes back separately.
        predictiveMaintenance = PredictiveMaintenance(
            connector,
            vin,
            persistence?.data?.predictiveMaintenanceResult,
            persistence?.data?.predictiveMaintenanceActiveLeadsDataResult,
            persistence?.data?.predictiveMaintenanceServiceHistoryDataResult
        ) { lightsStatus ->
            dispatchAction(VehicleData.PREDICTIVE_MAINTENANCE.toPushNotification(vin))
        }
        // Success dispatches the action's notification; errors are not reported.
        measurements = Measurements(
            connector,
            vin,
            persistence?.data?.measurementsResult,
            { measurements ->
                dispatchAction(measurements.action.toPushNotification(vin))
            },
            { _, error ->
                // no handling needed
            }
        )
        // The success argument is ignored and the OIL_LEVEL data notification is always sent;
        // errors are not reported.
        oilLevel = OilLevel(
            connector,
            vin,
            persistence?.data?.oilLevelResult,
            { _ ->
                dispatchAction(VehicleData.OIL_LEVEL.toPushNotification(vin))
            },
            { _, error ->
                // no handling needed
            }
        )
        // Has no persisted result, so it starts empty on every construction.
        parkingPosition = ParkingPosition(
            connector,
            vin
        ) { lightsStatus ->
            dispatchAction(VehicleData.PARKING_POSITION.toPushNotification(vin))
        }
        // Every update dispatches the REMOTE_DIAGNOSTICS data notification.
        remoteDiagnostics = RemoteDiagnostics(
            connector,
            vin,
            persistence?.data?.remoteDiagnosticsResult
        ) { lightsStatus ->
            dispatchAction(VehicleData.REMOTE_DIAGNOSTICS.toPushNotification(vin))
        }
        // Has no persisted result, but its acknowledged state is still restored in the second init
        // block.
        honkAndFlash = HonkAndFlash(
            connector,
            vin,
            { honkAndFlash ->
                dispatchAction(honkAndFlash.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.START_HONK_FLASH_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Its loaded data is what findCapability searches; errors report
        // UPDATE_USER_CAPABILITIES_ACTION.
        userCapabilities = UserCapabilities(
            connector,
            vin,
            persistence?.data?.userCapabilitiesResult,
            { userCapabilities ->
                dispatchAction(userCapabilities.action.toPushNotification(vin))
            },
            { _, error ->
                val detected = error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown } ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.UPDATE_USER_CAPABILITIES_ACTION.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Errors report WAKE_UP_TRIGGER; it gets the shared count holder but no pending-count
        // callback.
        vehicleWakeUp = VehicleWakeUp(
            connector,
            vin,
            { vehicleWakeUp ->
                dispatchAction(vehicleWakeUp.action.toPushNotification(vin))
            },
            { _, error ->
                val detected =
                    error.details?.toPushNotification(vin).takeIf { it !is ConnectedVehicle.PushNotification.Unknown }
                        ?: MobileErrorDetails.Unknown
                dispatchAction(MobileAction.WAKE_UP_TRIGGER.toPushNotification(vin, detected))
            },
            remainingActionsCount
        )
        // Like VehicleHealthWakeUp below, it is built from connector and VIN only and reports only
        // pending-request counts.
        vehicleWakeUpTrigger = VehicleWakeUpTrigger(
            connector,
            vin
        ) { pendingRequestCount ->
            dispatchRemainingActionsCount(pendingRequestCount)
        }
        vehicleHealthWakeUp = VehicleHealthWakeUp(
            connector,
            vin
        ) { pendingRequestCount ->
            dispatchRemainingActionsCount(pendingRequestCount)
        }
        // Success dispatches the action's notification; errors are not reported.
        vehicleHealthWarnings = VehicleHealthWarnings(connector,
            vin,
            persistence?.data?.vehicleHealthWarningsResult,
            { vehicleHealthWarnings ->
                dispatchAction(vehicleHealthWarnings.action.toPushNotification(vin))
            },
            { _, error ->
                // no handling needed
            })
        // Restores its persisted result; its push notifications are routed to reload() by
        // dispatchPushNotification.
        onlineRemoteUpdate = OnlineRemoteUpdate(
            connector,
            vin,
            persistence?.data?.onlineRemoteUpdateResult,
            { onlineRemoteUpdate ->
                TODO("Not supported at the moment in CAT")
            }
        )
        // The order of this list sets the order of values in combinedDataFlow and of action states
        // given to VehicleActionCoordinator; a new feature has to be added here to take part in
        // data collection, persistence triggers, action reloads and coordination.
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
                    capabilities.filterIsInstance<VehicleCapabilityWithActions>()
                        .forEach {
                            it.actionsDelegate.updateActions2(requiresDataRefresh, result.result)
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
    private val loadableObserver: (LoadableResult) -> Unit = ::onLoadableChanged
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
            capabilities.filterIsInstance<VehicleCapabilityWithActions>()
                .map { it.actionsDelegate.actionsState },
            connector.retryOptions
        ) { refreshActionStatus() }

    init {
        // Every emission of any feature's loadable data leads to onLoadableChanged, which
        // reserializes the whole vehicle state and not only the feature that changed.
        capabilities.filterIsInstance<VehicleCapabilityWithData>().forEach { capability ->
            backgroundJobs += workerScope.launch {
                capability.dataDelegate.loadableData.flow.collect { loadableObserver(it) }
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
        val flows = capabilities.filterIsInstance<VehicleCapabilityWithData>()
            .map { it.dataDelegate.loadableData.flow }
            .toTypedArray()
        return combine(*flows) { values -> values.toList() }
    }

    /**
     * The result argument is ignored and a full snapshot is taken. With no persistence or no
     * delegate the safe call skips the invoke, and serializeState is not evaluated either.
     */
    private fun onLoadableChanged(result: LoadableResult) {
        workerScope.launch { persistence?.persistenceDelegate?.invoke(serializeState()) }
    }

    /**
     * Returns null when userCapabilities has no loaded value or when the loaded capabilities have
     * no entry for capabilityId.
     */
    @Suppress("unused") //public API
    fun findCapability(capabilityId: Capability.Identifier): Capability<*>? {
        return (result(userCapabilities.data)?.value as UserCapabilities.Data?)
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
    internal suspend fun loadSelectiveVehicleData(jobs: List<CapabilityStatusJob>): Result<*, ConnectedVehicle.Error> {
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
    private fun dispatchPushNotification(pushNotification: ConnectedVehicle.PushNotification) {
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
            result(access.data),
            result(tripStatistics.loadAllShortTerm()),
            result(tripStatistics.loadAllLongTerm()),
            result(tripStatistics.loadAllCyclic()),
            result(antiTheftAlert.data),
            result(auxiliaryHeating.data),
            result(auxiliaryHeatingTimers.data),
            result(batteryChargingCare.data),
            result(charging.data),
            result(chargingProfiles.data),
            result(chargingTimers.data),
            result(climatisation.data),
            result(climatisationTimers.data),
            result(departureTimers.data),
            result(engineControl.data),
            result(geofence.data),
            result(lights.data),
            result(measurements.data),
            result(oilLevel.data),
            result(speedAlert.data),
            result(userCapabilities.data),
            result(valetAlert.data),
            result(vehicleHealthInspection.data),
            result(vehicleHealthWarnings.data),
            result(onlineRemoteUpdate.data),
            result(predictiveMaintenance.data),
            result(predictiveMaintenance.getActiveLeads()),
            result(predictiveMaintenance.getServiceHistory()),
            result(remoteDiagnostics.data),

            result(tripStatistics.loadLatestShortTerm()),
            result(tripStatistics.loadLatestLongTerm()),
            result(tripStatistics.loadLatestCyclic()),

            //actions data
            access.actionsDelegate.acknowledgedState.value,
            auxiliaryHeating.actionsDelegate.acknowledgedState.value,
            auxiliaryHeatingTimers.actionsDelegate.acknowledgedState.value,
            batteryChargingCare.actionsDelegate.acknowledgedState.value,
            charging.actionsDelegate.acknowledgedState.value,
            chargingProfiles.actionsDelegate.acknowledgedState.value,
            chargingTimers.actionsDelegate.acknowledgedState.value,
            climatisation.actionsDelegate.acknowledgedState.value,
            climatisationTimers.actionsDelegate.acknowledgedState.value,
            engineControl.actionsDelegate.acknowledgedState.value,
            departureTimers.actionsDelegate.acknowledgedState.value,
            geofence.actionsDelegate.acknowledgedState.value,
            honkAndFlash.actionsDelegate.acknowledgedState.value,
            mobileDevicePairing.actionsDelegate.acknowledgedState.value,
            speedAlert.actionsDelegate.acknowledgedState.value,
            userCapabilities.actionsDelegate.acknowledgedState.value,
            valetAlert.actionsDelegate.acknowledgedState.value,
            vehicleWakeUp.actionsDelegate.acknowledgedState.value,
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
