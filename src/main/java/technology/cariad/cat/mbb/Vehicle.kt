/*
 * Models one vehicle by its VIN and gathers its operation list, pairing information, a
 * remaining-actions counter and about thirty per-feature service objects, each built with a back
 * reference to this vehicle. The operation list is loaded and cached through a proxy whose loader
 * asks the connector for a fresh list, and it is reloaded when matching push notifications arrive
 * through the connector's push notification manager. Permission checks read the loaded operation
 * list, and pairing information can only be fetched once that list is present. Changes to pairing
 * information or to the remaining-actions count reach one weakly held observer via a posted worker
 * task. Construction happens in stages: a connector, then the services through setServices, which
 * also registers listeners that shutdown later removes; serialize and deserialize turn the whole
 * object into JSON and back.
 */
package technology.cariad.cat.mbb

import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.alerts.GeofencingService
import technology.cariad.cat.mbb.alerts.SpeedAlertService
import technology.cariad.cat.mbb.alerts.ValetAlertService
import technology.cariad.cat.mbb.assistancecall.AssistanceCallService
import technology.cariad.cat.mbb.carfinder.CarFinderService
import technology.cariad.cat.mbb.connectiontest.ConnectionTestService
import technology.cariad.cat.mbb.destinationimport.DestinationImportService
import technology.cariad.cat.mbb.etronrouteplanning.ETronRoutePlanningService
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.*
import technology.cariad.cat.mbb.licensescreen.LicenseScreenService
import technology.cariad.cat.mbb.mobiledevicemanagment.MobileDeviceManagementVehicleService
import technology.cariad.cat.mbb.mobiledevicepairing.MobileDevicePairingService
import technology.cariad.cat.mbb.mobilekey.MobileKeyVehicleService
import technology.cariad.cat.mbb.plugandcharge.PlugAndChargeService
import technology.cariad.cat.mbb.push.MBBPushNotification
import technology.cariad.cat.mbb.push.MbbVehiclePushNotificationReceivedListener
import technology.cariad.cat.mbb.push.SubscriptionManagementPushNotification
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeService
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeService
import technology.cariad.cat.mbb.remoteheating.RemoteHeatingService
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashService
import technology.cariad.cat.mbb.remotelockunlock.RemoteLockUnlockService
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationService
import technology.cariad.cat.mbb.remoteprofiletimer.RemoteProfileTimerService
import technology.cariad.cat.mbb.remotestart.RemoteStartService
import technology.cariad.cat.mbb.remotetripstatistics.RemoteTripStatisticsService
import technology.cariad.cat.mbb.remotevehicletracker.RemoteVehicleTrackerService
import technology.cariad.cat.mbb.rolesandrights.GetPairingStatusRequest
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.OperationListRequest
import technology.cariad.cat.mbb.rolesandrights.PairingInformation
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsPushNotification
import technology.cariad.cat.mbb.rolesandrights.SecurePINV1Service
import technology.cariad.cat.mbb.rolesandrights.SecurePINV2Service
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.serviceappointment.ServiceAppointmentService
import technology.cariad.cat.mbb.serviceevents.ServiceEventsService
import technology.cariad.cat.mbb.status.VehicleStatusReportService
import technology.cariad.cat.mbb.theftalarm.TheftAlarmService
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingService
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.*
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.StateObservable
import technology.cariad.cat.observing.StateObservers
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.*
import technology.cariad.cat.utility.extensions.*
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * The primary constructor sets neither mbbConnector nor the services, so a vehicle built through
 * it alone must have both assigned before anything reads the lateinit properties, or an
 * UninitializedPropertyAccessException is thrown. The properties declared in this class body, such
 * as proxy, the handler and the listeners, are created before any secondary constructor body runs,
 * which is what lets setServices use them.
 */
class Vehicle internal constructor(
    val vin: String,
    _operationList: LoadableResult<OperationList>?
) : JSONSerializable {
    /**
     * Wraps an optional earlier operation-list result, for example one restored from JSON,
     * together with a loader that asks the connector for the current list. The loader reads
     * mbbConnector, so it must not run before the connector has been assigned.
     */
    val proxy = createBiProxy<OperationList, MBBError>(
        result = _operationList,
        loadingHandler = { context ->
            val previousValue = context.currentValueOrNull()
            when(
                val result = mbbConnector.performRequestSuspend(OperationListRequest(
                    mbbConnector = mbbConnector,
                    vin = vin,
                    operationList = previousValue
                ))
            ) {
                is Success -> {
                    // The request result is null only for a 304 without a cached list, which
                    // cannot happen, since no If-None-Match is sent without one.
                    val retrievedVehicle = result.result
                    // When an old list exists and the new one has the same id, the stored value is
                    // kept and marked unchanged rather than replaced. For example, a cached list
                    // with id "x" and a response with id "x" leave the stored list as it is.
                    if (previousValue != null && previousValue.id == retrievedVehicle?.id) {
                        context.unchangedValue()
                    } else {
                        // Taken when no earlier list exists or when the id differs, so the very
                        // first load always stores a new value.
                        context.newValue(retrievedVehicle!!)
                    }
                }
                is Failure -> {
                    // A failed request is passed to the proxy as a failure carrying the
                    // connector's error.
                    context.failure(error = result.error)
                }
            }
        }
    )

    /**
     * Holds the remaining-actions count. It takes part in equality, hashing, toString and
     * serialization, and a change to its count triggers a vehicle update notification.
     */
    val remainingActionsCount = RemainingActionsCount()

    /**
     * At most one observer is kept, and it is held weakly, so this vehicle never keeps it alive;
     * once it is collected, notifications are dropped.
     */
    private var observer: WeakReference<VehicleObserver>? = null
    /**
     * Registered on the pairing information's value notifier in setServices and removed in
     * shutdown. It ignores the value it receives and only schedules a vehicle update for the
     * observer, so any change to pairing information shows up as onVehicleUpdated.
     */
    private val operationListHandler: (LoadableResult<PairingInformation>?) -> Unit = {
        notifyObserversAsync()
    }

    /**
     * Kept in fields so that shutdown can remove the same instances that setServices registered
     * with the push notification manager.
     */
    private val rolesAndRightsListener = RolesAndRightsPushNotificationListener()
    private val subscriptionManagementListener = SubscriptionManagementPushNotificationListener()

    /**
     * Assigns the connector but no services, so the caller must call setServices afterwards, as
     * deserialize does inside apply.
     */
    constructor(
        mbbConnector: MBBConnector,
        vin: String,
        _operationList: LoadableResult<OperationList>?
    ) : this(
        vin = vin,
        _operationList = _operationList
    ) {
        // The connector has to be assigned here, before setServices, because setServices registers
        // listeners with this connector's push notification manager.
        this.mbbConnector = mbbConnector
    }

    /**
     * Builds a vehicle with no cached operation list and fresh, default services. It does this by
     * passing this vehicle to every service constructor and adding a pairing-information loadable
     * whose loader calls fetchPairingStatus.
     */
    constructor(
        mbbConnector: MBBConnector,
        vin: String,
    ) : this(
        mbbConnector = mbbConnector,
        vin = vin,
        _operationList = null
    ) {
        // Runs after the delegated constructor has assigned mbbConnector, so the listener
        // registration inside setServices finds a connector.
        setServices(
            mobileKeyVehicleService = MobileKeyVehicleService(vehicle = this, report = null),
            vehicleStatusReportService = VehicleStatusReportService(vehicle = this, report = null),
            remoteLockUnlockService = RemoteLockUnlockService(vehicle = this),
            remoteHeatingService = RemoteHeatingService(vehicle = this, report = null),
            carFinderService = CarFinderService(vehicle = this, report = null),
            remoteBatteryChargeService = RemoteBatteryChargeService(vehicle = this, reportResult = null),
            remoteTripStatisticsService = RemoteTripStatisticsService(vehicle = this),
            remoteDepartureTimeService = RemoteDepartureTimeService(vehicle = this, reportResult = null),
            remotePretripClimatisationService = RemotePretripClimatisationService(vehicle = this, reportResult = null),
            remoteHonkAndFlashService = RemoteHonkAndFlashService(vehicle = this),
            theftAlarmService = TheftAlarmService(vehicle = this, reportResult = null),
            assistanceCallService = AssistanceCallService(vehicle = this),
            speedAlertService = SpeedAlertService(vehicle = this, reportResult = null),
            geofencingService = GeofencingService(vehicle = this, reportResult = null),
            valetAlertService = ValetAlertService(vehicle = this, reportResult = null),
            vehicleTrackingService = VehicleTrackingService(vehicle = this, reportResult = null),
            eTronRoutePlanningService = ETronRoutePlanningService(vehicle = this),
            destinationImportService = DestinationImportService(vehicle = this),
            serviceAppointmentService = ServiceAppointmentService(vehicle = this),
            remoteProfileTimerService = RemoteProfileTimerService(vehicle = this, reportResult = null),
            remoteVehicleTrackerService = RemoteVehicleTrackerService(vehicle = this, reportResult = null),
            licenseScreenService = LicenseScreenService(vehicle = this, reportResult = null),
            plugAndChargeService = PlugAndChargeService(vehicle = this, reportResult = null),
            serviceEventsService = ServiceEventsService(vehicle = this, reportResult = null),
            connectionTestService = ConnectionTestService(vehicle = this),
            securePINV1Service = SecurePINV1Service(vehicle = this),
            securePINV2Service = SecurePINV2Service(vehicle = this),
            mobileDeviceManagementVehicleService = MobileDeviceManagementVehicleService(vehicle = this),
            mobileDevicePairingService = MobileDevicePairingService(vehicle = this, reportResult = null),
            remoteStartService = RemoteStartService(vehicle = this),
            pairingInformation =  Loadable { loader ->
                this.fetchPairingStatus(mbbConnector, loader)
            }
        )
    }

    /**
     * Exposes the loadable held by the proxy. Permission checks and fetchPairingStatus read its
     * current value and do not trigger a load themselves.
     */
    val operationList: Loadable<OperationList, MBBError>
        get() = proxy.loadable

    /**
     * Every lateinit service below is assigned only through setServices. Reading one before that
     * call throws, and this also applies to equals, hashCode, toString, serialize, allServices and
     * shutdown.
     */
    lateinit var mobileKeyVehicleService: MobileKeyVehicleService
    lateinit var vehicleStatusReportService: VehicleStatusReportService
    lateinit var remoteLockUnlockService: RemoteLockUnlockService
    lateinit var remoteHeatingService: RemoteHeatingService
    lateinit var carFinderService: CarFinderService
    lateinit var remoteBatteryChargeService: RemoteBatteryChargeService
    lateinit var remoteTripStatisticsService: RemoteTripStatisticsService
    lateinit var remoteDepartureTimeService: RemoteDepartureTimeService
    lateinit var remotePretripClimatisationService: RemotePretripClimatisationService
    lateinit var remoteHonkAndFlashService: RemoteHonkAndFlashService
    lateinit var theftAlarmService: TheftAlarmService
    lateinit var assistanceCallService: AssistanceCallService
    lateinit var speedAlertService: SpeedAlertService
    lateinit var geofencingService: GeofencingService
    lateinit var valetAlertService: ValetAlertService
    /**
     * The connector shared by the loaders, the push registration and the services; it is assigned
     * by the secondary constructors.
     */
    lateinit var mbbConnector: MBBConnector
    lateinit var vehicleTrackingService: VehicleTrackingService
    lateinit var destinationImportService: DestinationImportService
    lateinit var serviceAppointmentService: ServiceAppointmentService
    lateinit var remoteProfileTimerService: RemoteProfileTimerService
    lateinit var remoteVehicleTrackerService: RemoteVehicleTrackerService
    lateinit var licenseScreenService: LicenseScreenService
    lateinit var plugAndChargeService: PlugAndChargeService
    lateinit var serviceEventsService: ServiceEventsService
    lateinit var connectionTestService: ConnectionTestService
    lateinit var securePINV1Service: SecurePINV1Service
    lateinit var securePINV2Service: SecurePINV2Service
    lateinit var mobileDeviceManagementVehicleService: MobileDeviceManagementVehicleService
    lateinit var mobileDevicePairingService: MobileDevicePairingService
    lateinit var remoteStartService: RemoteStartService
    lateinit var eTronRoutePlanningService: ETronRoutePlanningService

    /**
     * Its loader is fetchPairingStatus, so loading it fails until an operation list has been
     * loaded.
     */
    lateinit var pairingInformation: Loadable<PairingInformation, MBBError>

    /**
     * A new list is built on every call. It contains all thirty services but not
     * pairingInformation, and shutdown relies on it to shut each service down.
     */
    val allServices: List<MBBService>
        get() = listOf(
            mobileKeyVehicleService,
            vehicleStatusReportService,
            remoteLockUnlockService,
            remoteHeatingService,
            carFinderService,
            remoteBatteryChargeService,
            remoteTripStatisticsService,
            remoteDepartureTimeService,
            remotePretripClimatisationService,
            remoteHonkAndFlashService,
            theftAlarmService,
            assistanceCallService,
            speedAlertService,
            geofencingService,
            valetAlertService,
            vehicleTrackingService,
            destinationImportService,
            serviceAppointmentService,
            remoteProfileTimerService,
            remoteVehicleTrackerService,
            eTronRoutePlanningService,
            licenseScreenService,
            plugAndChargeService,
            serviceEventsService,
            connectionTestService,
            securePINV1Service,
            securePINV2Service,
            mobileDeviceManagementVehicleService,
            mobileDevicePairingService,
            remoteStartService
        )

    /**
     * Assigns every service and the pairing loadable, then registers the pairing handler and both
     * push listeners. Calling it a second time registers them again, while shutdown removes each
     * one only once. The connector must already be set when this is called.
     */
    fun setServices(mobileKeyVehicleService: MobileKeyVehicleService,
                    vehicleStatusReportService: VehicleStatusReportService,
                    remoteLockUnlockService: RemoteLockUnlockService,
                    remoteHeatingService: RemoteHeatingService,
                    carFinderService: CarFinderService,
                    remoteBatteryChargeService: RemoteBatteryChargeService,
                    remoteTripStatisticsService: RemoteTripStatisticsService,
                    remoteDepartureTimeService: RemoteDepartureTimeService,
                    remotePretripClimatisationService: RemotePretripClimatisationService,
                    remoteHonkAndFlashService: RemoteHonkAndFlashService,
                    theftAlarmService: TheftAlarmService,
                    assistanceCallService: AssistanceCallService,
                    speedAlertService: SpeedAlertService,
                    geofencingService: GeofencingService,
                    valetAlertService: ValetAlertService,
                    vehicleTrackingService: VehicleTrackingService,
                    eTronRoutePlanningService: ETronRoutePlanningService,
                    destinationImportService: DestinationImportService,
                    serviceAppointmentService: ServiceAppointmentService,
                    remoteProfileTimerService: RemoteProfileTimerService,
                    remoteVehicleTrackerService: RemoteVehicleTrackerService,
                    licenseScreenService: LicenseScreenService,
                    plugAndChargeService: PlugAndChargeService,
                    serviceEventsService: ServiceEventsService,
                    connectionTestService: ConnectionTestService,
                    securePINV1Service: SecurePINV1Service,
                    securePINV2Service: SecurePINV2Service,
                    mobileDeviceManagementVehicleService: MobileDeviceManagementVehicleService,
                    mobileDevicePairingService: MobileDevicePairingService,
                    remoteStartService: RemoteStartService,
                    pairingInformation: Loadable<PairingInformation, MBBError>) {
        this.mobileKeyVehicleService = mobileKeyVehicleService
        this.vehicleStatusReportService = vehicleStatusReportService
        this.remoteLockUnlockService = remoteLockUnlockService
        this.remoteHeatingService = remoteHeatingService
        this.carFinderService = carFinderService
        this.remoteBatteryChargeService = remoteBatteryChargeService
        this.remoteTripStatisticsService = remoteTripStatisticsService
        this.remoteDepartureTimeService = remoteDepartureTimeService
        this.remotePretripClimatisationService = remotePretripClimatisationService
        this.remoteHonkAndFlashService = remoteHonkAndFlashService
        this.theftAlarmService = theftAlarmService
        this.assistanceCallService = assistanceCallService
        this.speedAlertService = speedAlertService
        this.geofencingService = geofencingService
        this.valetAlertService = valetAlertService
        this.vehicleTrackingService = vehicleTrackingService
        this.destinationImportService = destinationImportService
        this.serviceAppointmentService = serviceAppointmentService
        this.remoteProfileTimerService = remoteProfileTimerService
        this.remoteVehicleTrackerService = remoteVehicleTrackerService
        this.eTronRoutePlanningService = eTronRoutePlanningService
        this.licenseScreenService = licenseScreenService
        this.plugAndChargeService = plugAndChargeService
        this.serviceEventsService = serviceEventsService
        this.connectionTestService = connectionTestService
        this.securePINV1Service = securePINV1Service
        this.securePINV2Service = securePINV2Service
        this.mobileDeviceManagementVehicleService = mobileDeviceManagementVehicleService
        this.mobileDevicePairingService = mobileDevicePairingService
        this.remoteStartService = remoteStartService
        this.pairingInformation = pairingInformation

        this.pairingInformation.getValueNotifier().observe(notifyScope = WorkerScope, observer = operationListHandler)
        // Registers both listeners on WorkerScope. Each listener exposes its own service id and
        // this vehicle's VIN to the push notification manager.
        mbbConnector.pushNotificationManager.addObserver(WorkerScope, rolesAndRightsListener)
        mbbConnector.pushNotificationManager.addObserver(WorkerScope, subscriptionManagementListener)
    }

    /**
     * Returns true only when the permission found is exactly GRANTED. A missing operation list,
     * service or operation gives null, which never equals GRANTED, so the result is false.
     */
    fun isOperationGranted(serviceId: ServiceId,
                           operationId: OperationId,
                           requiresServiceEnabled: Boolean): Boolean {
        return OperationList.Service.Operation.Permission.GRANTED ==
            if (requiresServiceEnabled) {
                // takeIf turns a disabled service into null. For example, with
                // requiresServiceEnabled true and the service disabled, the operation is never
                // looked up and the answer is false even if that operation is granted.
                getService(serviceId)?.takeIf { it.isEnabled }?.getOperation(operationId)?.permission
            } else {
                // Without the enabled requirement, the operation's permission is read whether or
                // not its service is enabled.
                getOperation(
                    serviceId = serviceId,
                    operationId = operationId
                )?.permission
            }
    }

    /**
     * Returns false when the operation list is not loaded or the service is absent, because null
     * == true is false.
     */
    fun isServiceEnabled(serviceId: ServiceId) = getService(serviceId)?.isEnabled == true

    /**
     * Reads the currently loaded list only, so before the first load every lookup returns null.
     */
    private fun getService(serviceId: ServiceId) = operationList.value()?.getService(serviceId = serviceId)

    private fun getOperation(serviceId: ServiceId,
                             operationId: OperationId
    ): OperationList.Service.Operation? = getService(serviceId)?.getOperation(operationId = operationId)

    /**
     * Serves as the loader of pairingInformation. Every result, success or failure, reaches the
     * caller through resultHandler.
     */
    private fun fetchPairingStatus(
        mbbConnector: MBBConnector,
        resultHandler: (Result<PairingInformation, MBBError>) -> Unit
    ) {
        val operationList = operationList.value()
        // The pairing request is built from the operation list, so without a loaded list the
        // loader fails immediately with a missing-service error for the user-management service,
        // and no request is sent.
        if (operationList == null) {
            resultHandler(
                Failure(
                    error = MBBError.MissingOperationListService(
                        serviceId = ServiceId.userManagementUsers,
                        context = ContextualizedErrorContext
                            .contextWithVehicleIdentifier(vin)
                            .withVin(vin)
                            .withServiceId(ServiceId.userManagementUsers)
                    )
                )
            )
        } else {
            // The request runs through the connector's sendRequest, which reports its result to
            // the same handler.
            mbbConnector.sendRequest(
                request = GetPairingStatusRequest(
                    mbbConnector = mbbConnector,
                    operationList = operationList,
                ),
                // A 204 without pairing information is delivered as it came.
                resultHandler = { @Suppress("UNCHECKED_CAST") resultHandler(it as Result<PairingInformation, MBBError>) }
            )
        }
    }

    /**
     * Used both by the pairing handler and by the remaining-actions counter. The callback runs
     * later on the worker, where the weak reference is read, so an observer that was replaced or
     * collected in the meantime is not called.
     */
    internal fun notifyObserversAsync() {
        // Posting the call instead of calling directly lets callers, including property setters,
        // return first, so the observer sees the vehicle after the change has finished.
        WorkerHandler.postFunction {
            observer?.get()?.onVehicleUpdated(vehicle = this@Vehicle)
        }
    }

    /**
     * Two vehicles are equal when their VIN, loaded operation list value, remaining count, every
     * service and loaded pairing value all match. Loadables are compared by their current values,
     * so the same VIN with one list loaded and one not loaded counts as unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is-check means a subclass instance never
        // equals a plain Vehicle.
        if (javaClass != other?.javaClass) return false

        other as Vehicle

        if (vin != other.vin) return false
        // Compares the loaded values, not the loadable wrappers, which are different objects in
        // each vehicle.
        if (operationList.value() != other.operationList.value()) return false
        if (remainingActionsCount != other.remainingActionsCount) return false
        if (mobileKeyVehicleService != other.mobileKeyVehicleService) return false
        if (vehicleStatusReportService != other.vehicleStatusReportService) return false
        if (remoteLockUnlockService != other.remoteLockUnlockService) return false
        if (remoteHeatingService != other.remoteHeatingService) return false
        if (carFinderService != other.carFinderService) return false
        if (remoteBatteryChargeService != other.remoteBatteryChargeService) return false
        if (remoteTripStatisticsService != other.remoteTripStatisticsService) return false
        if (remoteDepartureTimeService != other.remoteDepartureTimeService) return false
        if (remotePretripClimatisationService != other.remotePretripClimatisationService) return false
        if (remoteHonkAndFlashService != other.remoteHonkAndFlashService) return false
        if (theftAlarmService != other.theftAlarmService) return false
        if (assistanceCallService != other.assistanceCallService) return false
        if (speedAlertService != other.speedAlertService) return false
        if (geofencingService != other.geofencingService) return false
        if (valetAlertService != other.valetAlertService) return false
        if (vehicleTrackingService != other.vehicleTrackingService) return false
        if (destinationImportService != other.destinationImportService) return false
        if (serviceAppointmentService != other.serviceAppointmentService) return false
        if (remoteProfileTimerService != other.remoteProfileTimerService) return false
        if (remoteVehicleTrackerService != other.remoteVehicleTrackerService) return false
        if (eTronRoutePlanningService != other.eTronRoutePlanningService) return false
        if (licenseScreenService != other.licenseScreenService) return false
        if (plugAndChargeService != other.plugAndChargeService) return false
        if (serviceEventsService != other.serviceEventsService) return false
        if (connectionTestService != other.connectionTestService) return false
        if (securePINV1Service != other.securePINV1Service) return false
        if (securePINV2Service != other.securePINV2Service) return false
        if (mobileDeviceManagementVehicleService != other.mobileDeviceManagementVehicleService) return false
        if (mobileDevicePairingService != other.mobileDevicePairingService) return false
        if (remoteStartService != other.remoteStartService) return false
        // As with the operation list, only the loaded pairing value takes part in the comparison.
        if (pairingInformation.value() != other.pairingInformation.value()) return false

        return true
    }

    /**
     * Replaces any earlier observer, and passing null removes it. Only the weak reference is
     * stored.
     */
    fun setObserver(observer: VehicleObserver?) {
        this.observer = if (observer != null) WeakReference(observer) else null
    }

    /**
     * Combines the same fields that equals compares, using the usual multiply-by-31 fold, so
     * vehicles that are equal also get equal hashes. An unloaded operation list or pairing value
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = vin.hashCode()
        // Because the hash depends on the loaded values, it changes after a load; a vehicle used
        // as a key in a hash-based collection cannot be found again once its list or pairing value
        // changes.
        result = 31 * result + (operationList.value()?.hashCode() ?: 0)
        result = 31 * result + remainingActionsCount.hashCode()
        result = 31 * result + mobileKeyVehicleService.hashCode()
        result = 31 * result + vehicleStatusReportService.hashCode()
        result = 31 * result + remoteLockUnlockService.hashCode()
        result = 31 * result + remoteHeatingService.hashCode()
        result = 31 * result + carFinderService.hashCode()
        result = 31 * result + remoteBatteryChargeService.hashCode()
        result = 31 * result + remoteTripStatisticsService.hashCode()
        result = 31 * result + remoteDepartureTimeService.hashCode()
        result = 31 * result + remotePretripClimatisationService.hashCode()
        result = 31 * result + remoteHonkAndFlashService.hashCode()
        result = 31 * result + theftAlarmService.hashCode()
        result = 31 * result + assistanceCallService.hashCode()
        result = 31 * result + speedAlertService.hashCode()
        result = 31 * result + geofencingService.hashCode()
        result = 31 * result + valetAlertService.hashCode()
        result = 31 * result + vehicleTrackingService.hashCode()
        result = 31 * result + destinationImportService.hashCode()
        result = 31 * result + serviceAppointmentService.hashCode()
        result = 31 * result + remoteProfileTimerService.hashCode()
        result = 31 * result + remoteVehicleTrackerService.hashCode()
        result = 31 * result + eTronRoutePlanningService.hashCode()
        result = 31 * result + licenseScreenService.hashCode()
        result = 31 * result + plugAndChargeService.hashCode()
        result = 31 * result + serviceEventsService.hashCode()
        result = 31 * result + connectionTestService.hashCode()
        result = 31 * result + securePINV1Service.hashCode()
        result = 31 * result + securePINV2Service.hashCode()
        result = 31 * result + mobileDeviceManagementVehicleService.hashCode()
        result = 31 * result + mobileDevicePairingService.hashCode()
        result = 31 * result + remoteStartService.hashCode()
        result = 31 * result + (pairingInformation.value()?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes the VIN, both loadable results, the count and every service under fixed keys. Some
     * keys differ from the property names, such as "mobileKeyService",
     * "remoteTripsStatisticsService" and "pairingStatus", and every key must stay identical to the
     * one deserialize reads.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(vin, "vin")
            .encodeLoadableResult(operationList.result(), "operationList")
            .putIntOmitNull(remainingActionsCount.count, "remainingActionsCount")
            .putSerializable(this@Vehicle.mobileKeyVehicleService, "mobileKeyService")
            .putSerializable(this@Vehicle.vehicleStatusReportService, "vehicleStatusReportService")
            .putSerializable(this@Vehicle.remoteLockUnlockService, "remoteLockUnlockService")
            .putSerializable(this@Vehicle.remoteHeatingService, "remoteHeatingService")
            .putSerializable(this@Vehicle.carFinderService, "carFinderService")
            .putSerializable(this@Vehicle.remoteBatteryChargeService, "remoteBatteryChargeService")
            .putSerializable(this@Vehicle.remoteTripStatisticsService, "remoteTripsStatisticsService")
            .putSerializable(this@Vehicle.remoteDepartureTimeService, "remoteDepartureTimeService")
            .putSerializable(this@Vehicle.remotePretripClimatisationService, "remotePretripClimatisationService")
            .putSerializable(this@Vehicle.remoteHonkAndFlashService, "remoteHonkAndFlashService")
            .putSerializable(this@Vehicle.theftAlarmService, "theftAlarmService")
            .putSerializable(this@Vehicle.assistanceCallService, "assistanceCallService")
            .putSerializable(this@Vehicle.speedAlertService, "speedAlertService")
            .putSerializable(this@Vehicle.geofencingService, "geofencingService")
            .putSerializable(this@Vehicle.valetAlertService, "valetAlertService")
            .putSerializable(this@Vehicle.vehicleTrackingService, "vehicleTrackingService")
            .putSerializable(this@Vehicle.destinationImportService, "destinationImportService")
            .putSerializable(this@Vehicle.serviceAppointmentService, "serviceAppointmentService")
            .putSerializable(this@Vehicle.remoteProfileTimerService, "remoteProfileTimerService")
            .putSerializable(this@Vehicle.remoteVehicleTrackerService, "remoteVehicleTrackerService")
            .putSerializable(this@Vehicle.eTronRoutePlanningService, "eTronRoutePlanningService")
            .putSerializable(this@Vehicle.licenseScreenService, "licenseScreenService")
            .putSerializable(this@Vehicle.plugAndChargeService, "plugAndChargeService")
            .putSerializable(this@Vehicle.serviceEventsService, "serviceEventsService")
            .putSerializable(this@Vehicle.connectionTestService, "connectionTestService")
            .putSerializable(this@Vehicle.securePINV1Service, "securePINV1Service")
            .putSerializable(this@Vehicle.securePINV2Service, "securePINV2Service")
            .putSerializable(this@Vehicle.mobileDeviceManagementVehicleService, "mobileDeviceManagementVehicleService")
            .putSerializable(this@Vehicle.mobileDevicePairingService, "mobileDevicePairingService")
            .putSerializable(this@Vehicle.remoteStartService, "remoteStartService")
            .encodeLoadableResult(pairingInformation.result(), "pairingStatus")
    }

    /**
     * Undoes exactly the registrations made in setServices, using the same handler and listener
     * instances, then shuts down every service in allServices. pairingInformation itself is not
     * shut down.
     */
    fun shutdown() {
        pairingInformation.getValueNotifier().observers.removeObserver(operationListHandler)
        mbbConnector.pushNotificationManager.removeObserver(rolesAndRightsListener)
        mbbConnector.pushNotificationManager.removeObserver(subscriptionManagementListener)
        // Iterates the list from allServices, so a service left out of that getter would not be
        // shut down here.
        allServices.forEach { it.shutdown() }
    }

    /**
     * Prints the loaded values of the loadables rather than the loadable objects, matching what
     * equals compares.
     */
    override fun toString(): String {
        return "Vehicle(" +
            "vin='$vin', " +
            "operationList=${operationList.value()}, " +
            "remainingActionsCount=$remainingActionsCount, " +
            "mobileKeyVehicleService=$mobileKeyVehicleService, " +
            "vehicleStatusReportService=$vehicleStatusReportService, " +
            "remoteLockUnlockService=$remoteLockUnlockService, " +
            "remoteHeatingService=$remoteHeatingService, " +
            "carFinderService=$carFinderService, " +
            "remoteBatteryChargeService=$remoteBatteryChargeService, " +
            "remoteTripStatisticsService=$remoteTripStatisticsService, " +
            "remoteDepartureTimeService=$remoteDepartureTimeService, " +
            "remotePretripClimatisationService=$remotePretripClimatisationService, " +
            "remoteHonkAndFlashService=$remoteHonkAndFlashService, " +
            "theftAlarmService=$theftAlarmService, " +
            "assistanceCallService=$assistanceCallService, " +
            "speedAlertService=$speedAlertService, " +
            "geofencingService=$geofencingService, " +
            "valetAlertService=$valetAlertService, " +
            "vehicleTrackingService=$vehicleTrackingService, " +
            "destinationImportService=$destinationImportService, " +
            "serviceAppointmentService=$serviceAppointmentService, " +
            "remoteProfileTimerService=$remoteProfileTimerService, " +
            "remoteVehicleTrackerService=$remoteVehicleTrackerService, " +
            "eTronRoutePlanningService=$eTronRoutePlanningService, " +
            "licenseScreenService=$licenseScreenService, " +
            "plugAndChargeService=$plugAndChargeService, " +
            "serviceEventsService=$serviceEventsService, " +
            "connectionTestService=$connectionTestService, " +
            "securePINV1Service=$securePINV1Service, " +
            "securePINV2Service=$securePINV2Service, " +
            "mobileDeviceManagementVehicleService=$mobileDeviceManagementVehicleService, " +
            "mobileDevicePairingService=$mobileDevicePairingService, " +
            "remoteStartService=$remoteStartService, " +
            "pairingInformation=${pairingInformation.value()}" +
            ")"
    }

    /**
     * An inner class, so that its setter can reach this vehicle's notifyObserversAsync. It
     * notifies its own state observers directly and the vehicle observer asynchronously.
     */
    inner class RemainingActionsCount : StateObservable<(Int?) -> Unit> {
        // New observers immediately receive the current count.
        override val observers = StateObservers<(Int?) -> Unit> { onStateChange ->
            onStateChange(count)
        }

        /**
         * Null means the count is unknown; a freshly built vehicle starts with null until
         * deserialize or other code assigns a count.
         */
        var count: Int? = null
            set(value) {
                // Notifications fire only on a real change. For example, setting 3 when the count
                // is already 3 does nothing, while going from null to 3 passes 3 to the state
                // observers and schedules onVehicleUpdated.
                val countChanged = field != value
                field = value
                if (countChanged) {
                    observers.notifyEachObserver { onStateChange ->
                        onStateChange(value)
                    }

                    // Runs after the state observers have been called and after the field has been
                    // stored, so the vehicle observer reads the new count.
                    notifyObserversAsync()
                }
            }

        /**
         * Equality depends only on the count and uses an is-check, so two counters with the same
         * count are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RemainingActionsCount) return false

            if (count != other.count) return false

            return true
        }

        /**
         * A null count and a count of 0 both hash to 0, which is allowed because equals still
         * tells them apart.
         */
        override fun hashCode(): Int {
            return count ?: 0
        }

        override fun toString(): String {
            return "RemainingActionsCount(count=$count)"
        }
    }

    /**
     * Reacts to pushes for this vehicle's roles-and-rights service by requesting the operation
     * list result and logging how it ends.
     */
    inner class RolesAndRightsPushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        /**
         * The service id and vin are exposed to the push notification manager, which can use them
         * to pick which notifications this listener receives.
         */
        override val serviceId = ServiceId("RolesNRights")
        override val vin = this@Vehicle.vin

        /**
         * Suspend function called by the push notification manager on the scope given at
         * registration.
         */
        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            if (pushNotification is RolesAndRightsPushNotification) {
                // Valid notifications ask the operation list for its result through observeResult;
                // invalid ones are dropped without any log.
                if (pushNotification.isValid()) {
                    // The callback only logs: a success at debug level and a failure at error
                    // level with the error, and the stored list is not touched here.
                    operationList.observeResult { result ->
                        when(result) {
                            is Success -> {
                                Logger.debug("mbbconnector") { "onMbbPushNotificationReceived(): Refreshed operation list." }
                            }

                            is Failure -> {
                                Logger.error("mbbconnector") { "onMbbPushNotificationReceived(): Unable to refresh operation list: ${result.error}" }
                            }
                        }
                    }
                }
            } else {
                Logger.info("mbbconnector") { "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification." }
            }
        }
    }

    /**
     * Same pattern as the roles listener but for subscription-management pushes. It reloads
     * through the proxy directly and waits for the result inside this suspend function.
     */
    inner class SubscriptionManagementPushNotificationListener : MbbVehiclePushNotificationReceivedListener {
        override val serviceId = ServiceId("SubscriptionMgmt")
        override val vin = this@Vehicle.vin

        override suspend fun onPushNotification(pushNotification: MBBPushNotification<*>) {
            // A push of any other type is logged at info level and ignored.
            if (pushNotification !is SubscriptionManagementPushNotification) {
                Logger.info("mbbconnector") { "onMbbPushNotificationReceived(): Received wrong push notification $pushNotification." }
                return
            }

            // An invalid subscription push is ignored without logging.
            if (!pushNotification.isValid()) {
                return
            }

            // proxy.load runs the loader defined at the top of the class, so a list with an
            // unchanged id leaves the stored value as it is, and either outcome is only logged
            // here.
            when(val result = proxy.load()) {
                is Success -> {
                    Logger.debug("mbbconnector") { "onMbbPushNotificationReceived(): Refreshed operation list." }
                }

                is Failure -> {
                    Logger.error("mbbconnector") { "onMbbPushNotificationReceived(): Unable to refresh operation list: ${result.error}" }
                }
            }
        }
    }

    /**
     * Receives the whole vehicle after pairing information or the remaining count changes; the
     * call is made on the worker.
     */
    interface VehicleObserver {
        fun onVehicleUpdated(vehicle: Vehicle)
    }

    /**
     * Restores vehicles from the JSON written by serialize.
     */
    companion object {
        private fun operationListErrorMessage(): String {
            return "deserialize(): Failed to deserialize operationList"
        }

        private fun vehicleErrorMessage(e: JSONException): String {
            return "deserialize(): Failed with to deserialize vehicle: $e"
        }

        /**
         * Returns null when the vehicle itself cannot be read, but a damaged operation list alone
         * does not stop the restore.
         */
        fun deserialize(mbbConnector: MBBConnector, serialized: JSONObject): Vehicle? {
            // Reads the stored operation list as a loadable result that counts as already loaded.
            val operationList = try {
                serialized.decodeLoadableResultWithInstantiator(OperationList, "operationList")
            } catch (e: JSONException) {
                // The failure is logged with its exception, and null is passed as the list, so the
                // proxy starts empty and loads on demand later.
                Logger.info("mbbconnector", e) { operationListErrorMessage() }
                null
            }

            // Any JSONException from reading the VIN or from the steps inside apply reaches the
            // catch below and turns the whole result into null.
            return try {
                return Vehicle(
                    mbbConnector = mbbConnector,
                    vin = serialized.getStringPath("vin"),
                    _operationList = operationList
                ).apply {
                    // Uses the three-argument constructor, which sets the connector but creates no
                    // services, so every service is restored here with this vehicle as its owner.
                    // The keys must match those written by serialize.
                    setServices(
                        mobileKeyVehicleService = MobileKeyVehicleService.restore(this, serialized.optObject("mobileKeyService") ?: JSONObject()),
                        vehicleStatusReportService = VehicleStatusReportService.create(this, serialized.optObject("vehicleStatusReportService") ?: JSONObject()),
                        remoteLockUnlockService = RemoteLockUnlockService.deserialize(this, serialized.optObject("remoteLockUnlockService") ?: JSONObject()),
                        remoteHeatingService = RemoteHeatingService.deserialize(this, serialized.optObject("remoteHeatingService") ?: JSONObject()),
                        carFinderService = CarFinderService.restore(this, serialized.optObject("carFinderService") ?: JSONObject()),
                        remoteBatteryChargeService = RemoteBatteryChargeService.deserialize(this, serialized.optObject("remoteBatteryChargeService") ?: JSONObject()),
                        remoteTripStatisticsService = RemoteTripStatisticsService.create(this, serialized.optObject("remoteTripsStatisticsService") ?: JSONObject()),
                        remoteDepartureTimeService = RemoteDepartureTimeService.create(this, serialized.optObject("remoteDepartureTimeService") ?: JSONObject()),
                        remotePretripClimatisationService = RemotePretripClimatisationService.restore(this, serialized.optObject("remotePretripClimatisationService") ?: JSONObject()),
                        remoteHonkAndFlashService = RemoteHonkAndFlashService.deserialize(this, serialized.optObject("remoteHonkAndFlashService") ?: JSONObject()),
                        theftAlarmService = TheftAlarmService.create(this, serialized.optObject("theftAlarmService") ?: JSONObject()),
                        assistanceCallService = AssistanceCallService.create(this, serialized.optObject("assistanceCallService") ?: JSONObject()),
                        speedAlertService = SpeedAlertService.deserialize(this, serialized.optObject("speedAlertService") ?: JSONObject()),
                        geofencingService = GeofencingService.deserialize(this, serialized.optObject("geofencingService") ?: JSONObject()),
                        valetAlertService = ValetAlertService.createFromJson(this, serialized.optObject("valetAlertService") ?: JSONObject()),
                        vehicleTrackingService = VehicleTrackingService.deserialize(this, serialized.optObject("vehicleTrackingService") ?: JSONObject()),
                        destinationImportService = DestinationImportService.deserialize(this, serialized.optObject("destinationImportService") ?: JSONObject()),
                        serviceAppointmentService = ServiceAppointmentService.deserialize(this, serialized.optObject("serviceAppointmentService") ?: JSONObject()),
                        remoteProfileTimerService = RemoteProfileTimerService.restore(this, serialized.optObject("remoteProfileTimerService") ?: JSONObject()),
                        remoteVehicleTrackerService = RemoteVehicleTrackerService.create(this, serialized.optObject("remoteVehicleTrackerService") ?: JSONObject()),
                        eTronRoutePlanningService = ETronRoutePlanningService.deserialize(this, serialized.optObject("eTronRoutePlanningService") ?: JSONObject()),
                        licenseScreenService = LicenseScreenService.create(this, serialized.optObject("licenseScreenService") ?: JSONObject()),
                        plugAndChargeService = PlugAndChargeService.restore(vehicle = this, serialized.optObject("plugAndChargeService") ?: JSONObject()),
                        serviceEventsService = ServiceEventsService.restore(vehicle = this, serialized.optObject("serviceEventsService") ?: JSONObject()),
                        connectionTestService = ConnectionTestService.deserialize(vehicle = this, serialized.optObject("connectionTestService") ?: JSONObject()),
                        securePINV1Service = SecurePINV1Service.create(vehicle = this, serialized.optObject("securePINV1Service") ?: JSONObject()),
                        securePINV2Service = SecurePINV2Service.create(vehicle = this, serialized.optObject("securePINV2Service") ?: JSONObject()),
                        mobileDeviceManagementVehicleService = MobileDeviceManagementVehicleService.create(vehicle = this, serialized.optObject("mobileDeviceManagementVehicleService") ?: JSONObject()),
                        mobileDevicePairingService = MobileDevicePairingService.deserialize(vehicle = this, serialized.optObject("mobileDevicePairingService") ?: JSONObject()),
                        remoteStartService = RemoteStartService.create(vehicle = this, serialized.optObject("remoteStartService") ?: JSONObject()),
                        pairingInformation = Loadable(
                            loadableResult = serialized.decodeLoadableResultWithInstantiator(PairingInformation, "pairingStatus"),
                            loadingHandler = { loader ->
                                this.fetchPairingStatus(mbbConnector, loader)
                            }
                        )
                    )
                    // Set after setServices. A count that changes from null causes an update
                    // notification to be posted, but it is only delivered if an observer has been
                    // set by the time the posted task runs.
                    remainingActionsCount.count = serialized.optIntOrNull("remainingActionsCount")
                }
            } catch (e: JSONException) {
                // Logs at info level only the exception's text, not the exception itself, and the
                // caller receives null instead of a partly built vehicle.
                Logger.info("mbbconnector") { vehicleErrorMessage(e) }
                null
            }
        }
    }
}
