/*
 * Wraps one account vehicle and builds, from its record and an optional saved JSON snapshot, the
 * MBB and VCF vehicle objects, the capability set and the services that hang off them. The
 * constructors fill every field in a fixed order and then assemble a refresh tree in which
 * capabilities refresh before all refreshable services. Any MBB vehicle update triggers
 * persistence of the owning user account. serialize writes the same keys the constructors read
 * back, and each PersistingService adds its own state to that object.
 */
package uk.co.obtenix.mybentley.vehicle

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mnpparser.MNPParser
import technology.cariad.cat.utility.extensions.optObject
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.data.createVehicle
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.config.ModelManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.messages.domain.CompoundMessageProvider
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModelProvider
import uk.co.obtenix.mybentley.messages.domain.createMessageProvider
import uk.co.obtenix.mybentley.primaryusenomination.data.PrimaryUserNominationService
import uk.co.obtenix.mybentley.rhmi.RHMIDataService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.jsonConfig
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeComponent
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createCompoundNode
import uk.co.obtenix.mybentley.vehicle.services.MBBServices
import uk.co.obtenix.mybentley.vehicle.services.PersistingService
import de.ixmevex.bentleyconnector.vehicles.Vehicle as BentleyVehicle
import technology.cariad.cat.connectedvehicle.ConnectedVehicle.Connector as VcfConnector
import technology.cariad.cat.connectedvehicle.Vehicle as VcfVehicle
import technology.cariad.cat.mbb.Vehicle as MBBVehicle

class Vehicle : Comparable<Vehicle>, JSONSerializable,
    PersistenceDelegate, RefreshTreeNodeDelegate, CompoundMessageProvider {
    val userAccount: UserAccount
    val bentleyVehicle: BentleyVehicle
    private val serializedData: JSONObject?
    private val mbbVehicle: MBBVehicle?
    private var vcfVehicle: VcfVehicle?
    val capabilities: Capabilities
    var services: MBBServices?
        private set
    private val rootChildren: MutableList<RefreshTreeComponent>
    private val vehicleNode: RefreshTreeNode
    private val refreshables: MutableList<RefreshTreeComponent>
    private val servicesNode: RefreshTreeNode
    val rhmiDataService: RHMIDataService
    val primaryUserNomination: PrimaryUserNominationService
    private val allServices: List<Service>

    /**
     * Persistence is delegated up to the account, so one update on any MBB vehicle leads to an
     * account-wide persist.
     */
    private val bentleyVehicleObserver = object : MBBVehicle.VehicleObserver {
        override fun onVehicleUpdated(vehicle: MBBVehicle) {
            persist()
        }
    }

    /**
     * Rebuilt on every read from allServices, so it holds only services that also implement the
     * provider interface.
     */
    val messageModelProviders: List<VehicleMessageModelProvider>
        get() = allServices.filterIsInstance<VehicleMessageModelProvider>()

    val modelCode
        get() = bentleyVehicle.modelType
    val modelYear
        get() = bentleyVehicle.modelYear
    val vehicleId
        get() = bentleyVehicle.country
    val displayName
        get() = bentleyVehicle.userFacingVehicleTitle()
    /**
     * When ModelManager finds no model, a null model goes to MainUnitType.from together with the
     * model code and year.
     */
    val mainUnitType
        get() = MainUnitType.from(ModelManager.findModelForVehicle(bentleyVehicle)?.model, modelCode, modelYear)
    val userRole: OperationList.UserRole?
        get() = getOperationList()?.userRole
    val roleStatus: OperationList.RoleStatus?
        get() = getOperationList()?.roleStatus

    /** This will return null if the service is not in the operation list at all */
    fun getOperationService(serviceId: ServiceId) = getOperationList()?.getService(serviceId)

    /**
     * fromPersistedData returns a pair; a non-null second element means restoring failed, and null
     * is returned so the caller builds a VcfVehicle with no persistence.
     */
    private fun restorePersistence(connector: VcfConnector, persistedData: String): VcfVehicle.Persistence? {
        val persistence = VcfVehicle.Persistence.fromPersistedData(connector, persistedData)
        persistence.second?.run {
            // restoring failed, the vehicle is created without persisted state
            return@restorePersistence null
        }
        return persistence.first
    }

    val vin: String get() = bentleyVehicle.vin

    val isEnabled get() = bentleyVehicle.isPcc == true

    /**
     * Whether the vehicle is one of the Cambridge vehicles, for which the S-PIN tile is not shown.
     * The vehicle data marks no vehicle as one, so none is.
     */
    val isCambridge get() = false

    val isVerified get() = bentleyVehicle.deactivated == true

    /**
     * True only when isVerified holds and the deactivation reason equals this exact text; any
     * other wording gives false.
     */
    fun isVinUnverified() = isVerified && bentleyVehicle.deactivationReason == "VIN has not been verified by a dealer or administrator"

    /**
     * The three services refresh concurrently with a forced trigger, and absent ones are dropped
     * by listOfNotNull; awaitAll waits for every refresh and throws if any one of them fails.
     */
    suspend fun refreshAfterVehicleWokeUp() = withContext(WorkerHandler.coroutineContext) {
        listOfNotNull(services?.carFinderService, services?.vsrService, services?.rahService).map {
            async { it.refresh2(RefreshTrigger.Forced) }
        }.awaitAll()
    }

    fun shutdownMbbVehicle() {
        mbbVehicle?.shutdown()
    }

    /**
     * Restores a vehicle from its own serialize output; getJSONObject throws a JSONException when
     * the "bentleyVehicle" key is missing.
     */
    constructor(userAccount: UserAccount, mbbConnector: MBBConnector, vcfConnector: VcfConnector, serializedVehicleData: JSONObject) :
            this(
                userAccount,
                jsonConfig.decodeFromString(BentleyVehicle.serializer(), serializedVehicleData.getJSONObject("bentleyVehicle").toString()),
                mbbConnector,
                vcfConnector,
                serializedVehicleData
            )

    constructor(userAccount: UserAccount, bentleyVehicle: BentleyVehicle, mbbConnector: MBBConnector, vcfConnector: VcfConnector, serializedVehicleData: JSONObject? = null) {
        this.userAccount = userAccount
        this.bentleyVehicle = bentleyVehicle
        this.serializedData = serializedVehicleData
        // An MBB vehicle exists only when isPcc is true, so services and the MBB observer are
        // absent for every other vehicle.
        mbbVehicle = if (bentleyVehicle.isPcc == true) MBBVehicle.createVehicle(serializedVehicleData?.optObject("mbb_vehicle"), vin, mbbConnector) else null
        vcfVehicle = createVCFVehicle(serializedVehicleData?.optObject("vcfVehicle"), vin, vcfConnector)
        // Lambdas let Capabilities read the current MBB and VCF vehicles when it needs them,
        // rather than values copied here.
        capabilities = Capabilities(this, mbbConnector, { mbbVehicle }, { vcfVehicle })
        services = mbbVehicle?.let { MBBServices(vehicle = this, mbbVehicle = it, serializedVehicleData = serializedVehicleData) }
        rootChildren = mutableListOf()
        // SERIAL policy with capabilities added to rootChildren first means capabilities finish
        // refreshing before the services node starts.
        vehicleNode = createCompoundNode("Vehicle '$vin'", CompoundRefreshable.ExecutionPolicy.SERIAL) { rootChildren }
        refreshables = mutableListOf()
        // Both nodes take lambdas over the lists, so the nodes see the refills done later in
        // setupRefreshables.
        servicesNode = createCompoundNode("Services") { refreshables }
        rhmiDataService = RHMIDataService()
        primaryUserNomination = PrimaryUserNominationService(this)

        // With no MBB services the list holds only the RHMI and primary-user services, and it
        // keeps that order.
        allServices = listOf(*(services?.services?.toTypedArray() ?: arrayOf()), rhmiDataService, primaryUserNomination)

        // The observer and refresh setup come last because they rely on allServices, capabilities
        // and servicesNode already being set.
        mbbVehicle?.setObserver(bentleyVehicleObserver)
        setupRefreshables()
    }

    override val refreshNode get() = vehicleNode

    private fun createVCFVehicle(vehicleJson: JSONObject?, vin: String?, vcfConnector: VcfConnector) =
        vin?.let {
            // The whole saved "vcfVehicle" object is passed as the persisted-data string; with no
            // saved object the vehicle starts fresh.
            vehicleJson?.let { bentleyVehicleJson ->
                VcfVehicle(vin, connector = vcfConnector, pushNotificationParser = MNPParser::parseNotification, persistence =
                restorePersistence(vcfConnector, bentleyVehicleJson.toString()))
            } ?: run {
                VcfVehicle(vin, connector = vcfConnector, pushNotificationParser = MNPParser::parseNotification)
            }
        }

    /**
     * Ordering uses only the VIN, while equals and hashCode compare the whole bentleyVehicle
     * record.
     */
    override fun compareTo(other: Vehicle) = bentleyVehicle.vin.compareTo(other.bentleyVehicle.vin)

    override val providers get() = messageModelProviders.map { it.createMessageProvider(this) }

    /**
     * Clearing first makes the method repeatable; the result is rootChildren holding capabilities
     * then servicesNode, with every RefreshTreeComponent service under servicesNode.
     */
    private fun setupRefreshables() {
        refreshables.clear()
        rootChildren.clear()
        rootChildren += capabilities
        allServices.filterIsInstance<RefreshTreeComponent>()
            .forEach {
                L.logDebug { "setupRefreshables(): Service debugging: adding $it to refreshables" }
                refreshables += it
            }
        rootChildren += servicesNode
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        else -> bentleyVehicle == (other as Vehicle).bentleyVehicle
    }

    override fun hashCode() = bentleyVehicle.hashCode()

    /**
     * Keys match the constructors: "bentleyVehicle" is encoded with jsonConfig, "mbb_vehicle" and
     * "vcfVehicle" feed the vehicle rebuilders.
     */
    override fun serialize() = JSONObject()
        .put("bentleyVehicle",
            JSONObject(jsonConfig.encodeToString(BentleyVehicle.serializer(), bentleyVehicle))
        )
        .putSerializable(mbbVehicle, "mbb_vehicle")
        .putObject(vcfVehicle?.serializeState()?.let { JSONObject(it) }, "vcfVehicle")
        .also {
            // Each PersistingService writes into the same object, so its state is saved beside the
            // vehicle and comes back through serializedVehicleData.
            allServices.forEach { service ->
                if (service is PersistingService) {
                    service.persistTo(it)
                }
            }
        }

    override fun toString(): String = "Vehicle{ VIN = $vin }"

    /**
     * Persisting goes through the account, which is the single place all vehicle state is saved.
     */
    override fun persist() {
        userAccount.persist()
    }

    companion object
}
