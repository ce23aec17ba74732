/*
 * Wraps a vehicle's tracking service for the theft alarm, keeping four loadables: setup status,
 * special modes, secure center and registration details. Each loadable starts from a result
 * restored from JSON, and all of them are refreshed through one serial refresh tree that checks
 * permissions, build type and setup status. Certificates come from the Bentley connector: the code
 * first asks which certificate types the vehicle's country supports, then fetches one. Pending
 * actions are observed through the coordinator, and a finished action reloads special modes and
 * registration before its status is passed on. serialize() writes the loadable results under fixed
 * keys, and the secondary constructor reads them back.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.data

import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.vehicletracking.CertificateType
import technology.cariad.cat.mbb.vehicletracking.SecureCenter
import technology.cariad.cat.mbb.vehicletracking.SetupStatus
import technology.cariad.cat.mbb.vehicletracking.SpecialModeList
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingAction
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingService
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingStatus
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createPersistenceDelegatingSuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.jsonConfig
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultSerializableWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putEnumLoadableResult
import uk.co.obtenix.mybentley.util.loadables.putSerializableLoadableResult
import uk.co.obtenix.mybentley.util.loadables.reloadAsync
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeComponent
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

/**
 * The primary constructor takes results that were already restored, where null means nothing is
 * cached for that loadable. The JSON constructor below builds these results from persisted data.
 */
class VTSService(
    val mbbVehicle: Vehicle,
    specialModesResult: LoadableResult<*>?,
    setupStatusLoadableValueResult: LoadableResult<*>?,
    vtsRegistrationLoadableResult: LoadableResult<*>?,
    secureCenterLoadableResult: LoadableResult<*>?,
    override val persistenceDelegate: PersistenceDelegate,
) : VehicleReportRefreshableRolesAndRightsService<VehicleTrackingService, VehicleTrackingStatus>(mbbVehicle.vehicleTrackingService),
    SinglePendingActionService<VehicleTrackingAction>,
    JSONSerializable {

    /**
     * This id is also passed to isOperationGranted when the vtsStatus permission is checked, so it
     * must match the service id the permission data is keyed by.
     */
    override val serviceId: String = "vts"
    /**
     * The coordinator is read from the tracking service once and kept. The init block registers
     * the action observer on this same instance.
     */
    private val pendingActionCoordinator: PendingActionCoordinator<VehicleTrackingAction> = mbbService.coordinator

    override val coordinator: PendingActionCoordinator<VehicleTrackingAction>
        get() = pendingActionCoordinator

    /** The tracking state the car last reported (its alarm state and driver cards). */
    val trackingStatus
        get() = reportLoadable

    /**
     * This is a function rather than a stored value, so eventsFlow, which is declared further
     * down, is already initialised whenever this is called.
     */
    override val events: MutableSharedFlow<PendingAction<VehicleTrackingAction>>
        get() = eventsFlow

    override val actionsBindable: MutableBindable<List<PendingAction<VehicleTrackingAction>>> = mutableBindableOf(emptyList())

    /**
     * With replay = 1, a collector that subscribes late still receives the most recent event.
     */
    private val eventsFlow = MutableSharedFlow<PendingAction<VehicleTrackingAction>>(replay = 1)

    /**
     * The tracking service's callback-style loadSetupStatus is turned into a suspend result by
     * awaitResult. The value of this loadable decides whether the user-triggered refresh is
     * skipped, and whether the registration and secure-center loadables may refresh.
     */
    val setupStatusLoadable = createPersistenceDelegatingSuspendLoadable(
        debugDescription = "VtsSetupStatus",
        initialLoadableResult = setupStatusLoadableValueResult,
        persistenceDelegate = persistenceDelegate,
    ) {
        awaitResult<Any?, MBBError> { mbbService.loadStatus(resultHandler = it) } as Result<Any, SDKError>
    }

    /**
     * Insurance is chosen whenever it appears among the offered types, and activation is the
     * fallback. A list that contains INSURANCE.value gives INSURANCE. An empty list, or one
     * without it, gives ACTIVATION.
     */
    fun preferredCertificateType(certificateTypes: List<String>): CertificateType {
        val insurance = CertificateType.INSURANCE

        return when {
            certificateTypes.contains(insurance.value) -> insurance
            else -> CertificateType.ACTIVATION
        }
    }

    /**
     * Because this is an exhaustive when over the enum, adding a new CertificateType stops this
     * from compiling until the new type is mapped here.
     */
    fun certificateTypeValue(certificateType: CertificateType): String = when (certificateType) {
        CertificateType.ACTIVATION -> CertificateType.ACTIVATION.value
        CertificateType.INSURANCE -> CertificateType.INSURANCE.value
    }

    /**
     * This makes two connector calls in sequence and returns the result of fetchCertificate from
     * whichever branch runs.
     */
    suspend fun loadCertificate(
        vehicleCountryCode: String,
    ) = run {
        val connector = BackendManager.bentleyConnector
        val certificateTypeResult = connector.fetchCountryStatus(vin = vin, countryCode = vehicleCountryCode)

        when (certificateTypeResult) {
            is Success -> {
                val certificateTypes = certificateTypeResult.result

                // On success, the country's list of type strings picks the requested type through
                // preferredCertificateType.
                val type = preferredCertificateType(certificateTypes = certificateTypes)
                connector.fetchCertificate(
                    vin = vin,
                    countryCode = vehicleCountryCode,
                    certificateType = certificateTypeValue(certificateType = type),
                )
            }

            is Failure -> {
                // A failed type lookup is only logged and does not stop the load. The certificate
                // is still requested, falling back to the activation type.
                L.logError(certificateTypeResult.error) { "loadCertificate(): Could not load certificate types" }

                connector.fetchCertificate(
                    vin = vin,
                    countryCode = vehicleCountryCode,
                    certificateType = certificateTypeValue(certificateType = CertificateType.ACTIVATION),
                )
            }
        }
    }

    /**
     * enabledBlock reads isEnabled each time it is evaluated, and the vehicle is passed so the
     * loadable can be tied to it.
     */
    val specialModesLoadable = createServiceLoadable(
        debugDescription = "SpecialModes",
        initialLoadableResult = specialModesResult,
        rolesAndRightsServiceEnabled = { isEnabled },
        persistenceDelegate = persistenceDelegate,
        mbbVehicle = mbbVehicle,
        block = {
            awaitResult<Any?, MBBError> { mbbService.loadSpecialModeList(resultHandler = it) } as Result<Any, SDKError>
        },
    )

    val secureCenterLoadable = createPersistenceDelegatingSuspendLoadable(
        debugDescription = "SecureCenter",
        initialLoadableResult = secureCenterLoadableResult,
        persistenceDelegate = persistenceDelegate,
    ) {
        // Like setup status, the secure center comes from the tracking service's callback API,
        // wrapped by awaitResult.
        awaitResult<Any?, MBBError> { mbbService.loadSecureCenter(resultHandler = it) } as Result<Any, SDKError>
    }

    val registrationLoadable = createPersistenceDelegatingSuspendLoadable(
        debugDescription = "VTS Registration Details",
        initialLoadableResult = vtsRegistrationLoadableResult,
        persistenceDelegate = persistenceDelegate,
    ) {
        // Registration comes from the Bentley connector instead of the tracking service, using the
        // device locale's country as the default country code. The result is rebuilt as a new
        // Success or Failure that carries over only the value or the error.
        when (
            val registrationResult = BackendManager.bentleyConnector.loadVehicleTrackingRegistration(
                vin = mbbVehicle.vin,
                countryCode = Locale.getDefault().country,
            )
        ) {
            is Success -> Success(registrationResult.result)
            is Failure -> Failure(registrationResult.error)
        }
    }

    fun resetRegistrationLoadable() {
        // This loads the registration again, so the details show what was just changed.
        registrationLoadable.reloadAsync()
    }

    /**
     * Every failed action maps to the same VTS error built from the action's own error code. The
     * pending status is not used.
     */
    override suspend fun handleFailedAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
    ): PendingActionError = PendingActionError.VTS((action as VehicleTrackingAction).error)

    override suspend fun resolveStatus(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
        statusUpdateError: MBBError?,
    ) = run {
        // A finished action changes special modes and registration, so both are reloaded first
        if (pendingStatus == PendingStatus.FINISHED) {
            // Both reloads run before super is called, so special modes and registration are
            // reloaded before the finished status moves on.
            specialModesLoadable.reload()
            registrationLoadable.reload()
        }
        super.resolveStatus(action, pendingStatus, statusUpdateError)
    }

    override val isRefreshAllowed: Boolean
        get() = mbbService.isOperationAllowed()

    /**
     * This is an extension on the tracking service, declared inside the class so it can use this
     * service's serviceId together with the vtsStatus operation.
     */
    fun VehicleTrackingService.isOperationAllowed(): Boolean {
        val operationId = OperationId.G_VTSSTATUS
        return vehicle.isOperationGranted(serviceId, operationId, false)
    }

    /**
     * Refresh is refused in debug builds even when the operation is granted. For example, a
     * granted permission in a debug build gives false, and the node is skipped. The message
     * records isEnabled and deactivationReason for logs.
     */
    private val refreshCallback: (RefreshTrigger) -> ConditionResult = {
        ConditionResult.forCondition(
            "Refresh is not allowed enabled:$isEnabled, deactivationReason:$deactivationReason row build: ${BentleyApplication.Companion.isDebugBuild()}",
            isRefreshAllowed && !BentleyApplication.Companion.isDebugBuild(),
        )
    }

    /**
     * SERIAL runs the children in the order listed. Setup status therefore loads before the
     * registration and secure-center nodes, whose conditions read setupStatusLoadable.value.
     * Changing the policy or the order could let those conditions see an outdated setup status.
     */
    override val refreshNode: RefreshTreeComponent = compoundNodeWithCondition(
        "VTS Service",
        CompoundRefreshable.ExecutionPolicy.SERIAL,
        refreshCallback,
        createMbbServiceNode(
            "VTS Report",
            mbbService,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
        ),
        createSuspendLoadableNode(
            setupStatusLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
        ) { trigger ->
            if (mbbService.hasStatusPermission) {
                // Without status permission, this node is always skipped. With permission, only a
                // user-triggered refresh in production is skipped, and only once the status is
                // SETUP. Every other trigger, build or status refreshes.
                when (trigger) {
                    is RefreshTrigger.UserInitiatedForVehicle -> when {
                        setupStatusLoadable.value == SetupStatus.SETUP && BentleyApplication.Companion.isProduction() -> {
                            ConditionResult.Skip("VTS is already setup")
                        }

                        else -> ConditionResult.Refresh
                    }

                    else -> ConditionResult.Refresh
                }
            } else {
                ConditionResult.Skip("Reload setup status is not allowed")
            }
        },
        createSuspendLoadableNode(
            specialModesLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
        ) {
            // Special modes reload only when attendance is allowed and the service is enabled. If
            // either one is false, the node is skipped with this message.
            ConditionResult.forCondition(
                "Reload special modes is not allowed, enabled: $isEnabled, isGetSpecialModesAllowed: ${mbbService.isAttendanceAllowed}",
                mbbService.isAttendanceAllowed && isEnabled,
            )
        },
        createSuspendLoadableNode(
            registrationLoadable,
            StalenessTimeout.ONE_DAY,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
        ) {
            // Registration reloads for SETUP or SETUP_AND_PROVISIONING while the service is
            // enabled. With one-day staleness it is refetched far less often than the five-minute
            // nodes.
            ConditionResult.forCondition(
                "Reload my vts registration details is not allowed, enabled: $isEnabled, setupStatus: ${setupStatusLoadable.value}",
                (setupStatusLoadable.value == SetupStatus.SETUP || setupStatusLoadable.value == SetupStatus.SETUP_AND_PROVISIONING) && isEnabled,
            )
        },
        createSuspendLoadableNode(
            secureCenterLoadable,
            StalenessTimeout.ONE_HOUR,
            RefreshTask.TheftAlarm(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
        ) {
            // The secure center needs exactly SETUP. SETUP_AND_PROVISIONING passes the
            // registration check but not this one, and this node has one-hour staleness.
            ConditionResult.forCondition(
                "Reload secureCenter is not allowed, enabled: $isEnabled, setupStatus: ${setupStatusLoadable.value}",
                setupStatusLoadable.value == SetupStatus.SETUP && isEnabled,
            )
        },
    )

    /**
     * Init runs after the property initialisers above, so pendingActionCoordinator is already set
     * when the observer is added. scopeObject ties the observer to this instance.
     */
    init {
        coordinator.addActionObserver(
            notifyCurrentState = true,
            notifyScope = this,
            observer = this,
        )
    }

    /**
     * The keys read here must match those written by serialize(). A null JSON object gives null
     * for every result, so every loadable starts empty.
     */
    constructor(
        mbbVehicle: Vehicle,
        serialized: JSONObject?,
        persistenceDelegate: PersistenceDelegate,
    ) : this(
        mbbVehicle = mbbVehicle,
        specialModesResult = serialized?.let {
            it.getLoadableResultSerializableWithDelegate("specialModes") { valueAsJson ->
                SpecialModeList.fromJson(valueAsJson)
            }
        },
        setupStatusLoadableValueResult = serialized?.let {
            // Setup status is restored by enum name. SetupStatus.valueOf throws
            // IllegalArgumentException for a name that is not a constant.
            it.optJSONObject("setupStatus")?.let { json -> LoadableResult.fromJsonString(json) { value ->
                SetupStatus.valueOf(value)
            } }
        },
        vtsRegistrationLoadableResult = serialized?.let {
            // Registration is decoded with the same jsonConfig used to encode it in
            // serialize(), so both sides agree on the format.
            it.getLoadableResultSerializableWithDelegate("registrationDetails") { valueAsJson ->
                jsonConfig.decodeFromString<Registration>(valueAsJson.toString())
            }
        },
        secureCenterLoadableResult = serialized?.let {
            it.getLoadableResultSerializableWithDelegate("secureCenter") { valueAsJson ->
                SecureCenter.fromJson(valueAsJson)
            }
        },
        persistenceDelegate = persistenceDelegate,
    )

    override fun serialize(): JSONObject {
        return JSONObject().apply {
            // Special modes and setup status are written through the shared helpers, under the
            // keys the JSON constructor reads.
            putSerializableLoadableResult(specialModesLoadable.toLoadableResult() as LoadableResult<JSONSerializable>?, "specialModes")

            putEnumLoadableResult(setupStatusLoadable.toLoadableResult() as LoadableResult<Enum<*>>?, "setupStatus")

            putSerializableLoadableResult(secureCenterLoadable.toLoadableResult() as LoadableResult<JSONSerializable>?, "secureCenter")

            // The registration entry is written only when the loadable has a result. A result with
            // a null value still keeps its timestamp.
            registrationLoadable.toLoadableResult()?.let { result ->
                // Registration is a kotlinx.serialization type, so it is wrapped to be stored as JSON
                val registrationLoadableResult = LoadableResult<JSONSerializable>(
                    result.value?.let { registration ->
                        object : JSONSerializable {
                            // The wrapper encodes the registration to a string with
                            // kotlinx.serialization and parses it back into a JSONObject, so the
                            // generic helper can store it.
                            override fun serialize(): JSONObject =
                                JSONObject(jsonConfig.encodeToString(registration))
                        }
                    },
                    result.lastUpdated,
                )
                putSerializableLoadableResult(registrationLoadableResult, "registrationDetails")
            }
        }
    }

    companion object
}
