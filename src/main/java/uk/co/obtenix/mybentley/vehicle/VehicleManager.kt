/*
 * Keeps the signed-in account's list of vehicles and which one is selected, restoring both from
 * saved JSON and reloading the list from the backend. `create` turns saved JSON into a
 * `PersistedVehicles` result that seeds `vehicleList`. The list's loader fetches vehicles from the
 * backend, shuts down vehicles that have gone, reuses or builds `Vehicle` objects, fixes the
 * selection and persists through the user account. The selection is stored only as a VIN, and the
 * selected vehicle and its capabilities are derived from the current list. Refreshing runs the
 * list node first and then the per-vehicle nodes.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicles.Vehicle as Vehicle2
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.utility.extensions.warnSdkError
import technology.cariad.cat.utility.extensions.optString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.extensions.toObjectList
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.observables.childListBindable
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.sha512Hex
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createCompoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

/**
 * The manager is refresh delegate, coroutine scope and persistence delegate at once, and
 * `serialize` writes the same keys that `create` reads back.
 */
@Suppress("TooManyFunctions")
class VehicleManager(
    private val userAccount: UserAccount,
    private val bentleyConnector: BentleyConnector,
    private val mbbConnector: MBBConnector,
    private val vcfConnector: ConnectedVehicle.Connector,
    persistedVehicles: PersistedVehicles,
    selectedVehicle: String?,
    private val vehicleAddedCallback: (vehicles: Collection<Vehicle>) -> Unit
) : Refreshable,
    RefreshTreeNodeDelegate,
    CoroutineScope,
    PersistenceDelegate,
    JSONSerializable {

    companion object {
        /**
         * Passed as the per-child selector to `childListBindable`, so `vehicleCapabilities`
         * follows each vehicle's own capabilities as well as the list.
         */
        private fun getVehicleCapabilities(vehicle: Vehicle) = vehicle.capabilities
        private fun deleteVehicleMessage(vehicle: Vehicle): String =
            "deleteVehicle(): Deleting vehicle with vin ${vehicle.vin} - sha512 ${vehicle.vin.sha512Hex()}}"

        private fun removeVehicleMessage(vehicle: Vehicle): String =
            "removeVehicle(): Could not remove vehicle with vin='${vehicle.vin}'"

        private fun accountDeletionCheckMessage(e: Exception): String =
            "isAccountDeletedExternally: failed to check for statusCode and errorCode: ${e.message}"

        private fun renameVehicleMessage(vehicle: Vehicle): String =
            "renameVehicle(): Could not rename vehicle with vin='${vehicle.vin}'"

        /**
         * A null `jsonObject` gives `PersistedVehicles.None` and a null selection, so the list
         * starts with no restored value.
         */
        fun create(
            userAccount: UserAccount,
            bentleyConnector: BentleyConnector,
            mbbConnector: MBBConnector,
            vcfConnector: ConnectedVehicle.Connector,
            jsonObject: JSONObject?,
            vehicleAddedCallback: (vehicles: Collection<Vehicle>) -> Unit
        ): VehicleManager {

            val vehicleList = jsonObject?.readPersistedVehicles(userAccount, mbbConnector, vcfConnector)
                ?: PersistedVehicles.None

            // The saved VIN is kept only when the list was restored as a value; after `None` or
            // `Error` the selection starts as null, so it never names a vehicle from a list that
            // failed to load.
            val initialVin = jsonObject?.readSelectedVin()?.takeIf {
                vehicleList is PersistedVehicles.Value
            }

            return VehicleManager(
                userAccount = userAccount,
                bentleyConnector = bentleyConnector,
                mbbConnector = mbbConnector,
                vcfConnector = vcfConnector,
                persistedVehicles = vehicleList,
                selectedVehicle = initialVin,
                vehicleAddedCallback = vehicleAddedCallback
            )
        }

        /**
         * A malformed field is logged and read as no selection, so it never stops creation.
         */
        private fun JSONObject.readSelectedVin() = try {
            optString("selectedVehicle")
        } catch (e: JSONException) {
            L.logWarn(e) { deserializeSelectedVehicleError() }
            null
        }

        /**
         * Gives `Value` when the "vehicleList" entry transforms, `None` when the helper returns
         * null, and `Error` wrapping the exception when any part fails to parse.
         */
        private fun JSONObject.readPersistedVehicles(
            userAccount: UserAccount,
            mbbConnector: MBBConnector,
            vcfConnector: ConnectedVehicle.Connector
        ) = try {
            optJSONObject("vehicleList")?.let { LoadableResult.fromJsonArrayUnguarded(it) { valueAsJson ->
                deserializeVehicles(
                    userAccount = userAccount,
                    mbbConnector = mbbConnector,
                    vcfConnector = vcfConnector,
                    valueAsJson = valueAsJson
                )
            } as LoadableResult<List<Vehicle>> }?.let {
                PersistedVehicles.Value(it)
            } ?: PersistedVehicles.None
        } catch (e: JSONException) {
            L.logWarn(e) { deserializeManagerError() }
            PersistedVehicles.Error(e)
        }

        private fun deserializeSelectedVehicleError(): String = "Could not deserialize selected vehicle"

        @Throws(JSONException::class)
        private fun deserializeVehicles(
            userAccount: UserAccount,
            mbbConnector: MBBConnector,
            vcfConnector: ConnectedVehicle.Connector,
            valueAsJson: JSONArray
        ): List<Vehicle> {
            // Any element mapped to null becomes a JSONException, so one unreadable vehicle fails
            // the whole list rather than being dropped; for example, three entries with the second
            // unreadable end as `PersistedVehicles.Error`.
            return valueAsJson.toObjectList { jsonVehicle ->
                deserializeVehicle(
                    userAccount = userAccount,
                    mbbConnector = mbbConnector,
                    vcfConnector = vcfConnector,
                    json = jsonVehicle
                )
            }.map { it ?: throw JSONException("Could not deserialize Vehicle") }
        }

        @Throws(JSONException::class)
        private fun deserializeVehicle(
            userAccount: UserAccount,
            mbbConnector: MBBConnector,
            vcfConnector: ConnectedVehicle.Connector,
            json: JSONObject
        ): Vehicle {
            if (Preferences.Debug.simulateBrokenPersistedVehicles.value) {
                // Debug option to simulate persisted vehicle data that cannot be restored
                throw JSONException("Simulating Vehicle Migration Error")
            }
            return Vehicle(
                userAccount = userAccount,
                mbbConnector = mbbConnector,
                vcfConnector = vcfConnector,
                serializedVehicleData = json
            )
        }

        private fun deserializeManagerError(): String = "Could not deserialize VehicleManager"
    }

    /**
     * Seeded with the persisted result, so saved vehicles are available before the first backend
     * load finishes.
     */
    val vehicleList: SuspendLoadable<List<Vehicle>, BentleyError> = SuspendLoadable(
        debugDescription = "Vehicle List",
        initialLoadableResult = persistedVehicles.loadableResult
    ) {
        val fetchResult = bentleyConnector.fetchUser()!!
        // The fetched collection is rewrapped as a List with the same error, so the branches below
        // work on one shape.
        val listResult: Result<List<Vehicle2>, BentleyError> = when (fetchResult) {
            is Success -> Success(fetchResult.result.toList())
            is Failure -> Failure(fetchResult.error)
        }
        when (listResult) {
            is Success -> {
                val fetchedVehicles = listResult.result
                val fetchedVINs = fetchedVehicles.map { it.vin }
                // Before any list exists, `vehicles` is null, so nothing counts as removed.
                val existingVINs = vehicles?.map { it.vin } ?: emptyList()
                // Vehicles that are no longer returned by the backend
                val removedVINs = existingVINs - fetchedVINs.toSet()

                // Vehicles missing from the backend are shut down before the list is replaced; for
                // example, existing A, B, C and fetched A, C shut down only B.
                vehicles?.let {
                    it.filter { removedVINs.contains(it.vin) }.forEach { it.shutdownMbbVehicle() }
                }

                val newVehicles = fetchedVehicles.transformToVehicle()
                // If the selected VIN is not in a non-empty new list, the first vehicle is
                // selected; for example, B selected and fetched A, C selects A. An empty result
                // leaves the old selection as it is.
                if (newVehicles.isNotEmpty() && newVehicles.none { it.vin == selectedVin }) {
                    selectVehicle(newVehicles.firstOrNull()?.vin)
                }

                // Persists after every successful fetch, so the saved list follows the backend.
                this@VehicleManager.persist()
                Success(newVehicles)
            }
            is Failure -> {
                // A deleted account logs the user out, but the failure is still returned to the
                // loadable.
                if (isAccountDeletedError(listResult)) {
                    LoginManager.logout(LoginManager.LogoutReason.DeletedAccount)
                }
                Failure(listResult.error)
            }
        }
    }

    override val refreshNode: RefreshTreeNode get() = _refreshNode

    /**
     * Null while no list is loaded; otherwise one entry per vehicle, in list order.
     */
    val vehicleCapabilities: ValueBindable<List<Capabilities>?> = computedBindable(
        vehicleList.childListBindable { getVehicleCapabilities(it as Vehicle) }
    ) {
        this@VehicleManager.vehicleList.value?.map { it.capabilities }
    }

    /**
     * The initializer writes the backing field without running the setter, so nothing persists
     * during construction. Later, assigning the same VIN does nothing; a new VIN calls
     * `recompute()` on `selectedVehicle` and then persists.
     */
    private var selectedVin: String? = selectedVehicle
        set(value) {
            if (field != value) {
                field = value
                selectedVehicle.recompute()
                persist()
            }
        }

    /**
     * Null when no list is loaded or when no vehicle has the selected VIN.
     */
    val selectedVehicle: ValueBindable<Vehicle?> = computedBindable(vehicleList) {
        vehicles?.firstOrNull {
            it.vin == selectedVin
        }
    }

    /**
     * Built from `selectedVehicle` and its current capabilities, so it is null whenever no vehicle
     * is selected.
     */
    val selectedCapabilities: ValueBindable<Capabilities?> = computedBindable(
        this@VehicleManager.selectedVehicle, this@VehicleManager.vehicleCapabilities
    ) {
        this@VehicleManager.selectedVehicle.value?.capabilities
    }

    /**
     * Marks the list stale after five minutes and tags its refresh as affecting all vehicles.
     */
    private val vehicleListRefreshNode: RefreshTreeNode = createSuspendLoadableNode(
        suspendLoadable = vehicleList,
        stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
        refreshTask = RefreshTask.VehicleList,
        affectedVehicle = AffectedVehicle.All
    )

    /**
     * SERIAL, with the list node first, so the per-vehicle nodes come after the list refresh;
     * their children are read from `vehicles`, and are empty while no list is loaded.
     */
    private val _refreshNode: RefreshTreeNode = compoundNode(
        "Vehicle Manager",
        CompoundRefreshable.ExecutionPolicy.SERIAL,
        vehicleListRefreshNode,
        createCompoundNode("Vehicles") { vehicles ?: emptyList() },
    )

    /**
     * Runs after the properties above are initialized, so `vehicleCapabilities` already exists
     * here.
     */
    init {
        userAccount.rolesAndRights.setup(vehicleCapabilities) {
            vehicles
        }
    }

    /**
     * Coroutines in this scope run in the account's context.
     */
    override val coroutineContext: CoroutineContext
        get() = userAccount.coroutineContext

    /**
     * The manager writes nothing itself; saving is left to the user account.
     */
    override fun persist() {
        userAccount.persist()
    }

    val vehicles: List<Vehicle>?
        get() = vehicleList.value

    /**
     * Selects the last vehicle only when the count changes across the reload; for example, 2 to 3
     * selects the new last vehicle. A removal also changes the count and selects the last one,
     * while a swap that keeps the count selects nothing.
     */
    suspend fun onVehicleAdded() {
        val previousVehicleCount = vehicles?.size ?: 0

        vehicleList.reload()

        val currentVehicleCount = vehicles?.size ?: 0

        if (previousVehicleCount != currentVehicleCount) {
            val newVIN = vehicles?.lastOrNull()?.vin
            newVIN?.let {
                selectVehicle(it)
            }
        }
    }

    /**
     * Both supertypes declare `refresh`, so the delegate's implementation is chosen explicitly.
     */
    override suspend fun refresh2(refreshTrigger: RefreshTrigger) = super<RefreshTreeNodeDelegate>.refresh2(refreshTrigger)

    /**
     * Null clears the selection; a changed value persists through the setter.
     */
    fun selectVehicle(vin: String?) {
        selectedVin = vin
    }

    /**
     * Null when no list is loaded or no vehicle has that VIN.
     */
    fun findVehicle(vin: String) = vehicles?.firstOrNull {
        it.vin == vin
    }

    val vehicleCount: Int
        get() = vehicles?.size ?: 0

    /**
     * The backend receives the SHA-512 hex of the VIN. On error, the error is returned and the
     * local list stays unchanged; on success, the list reloads and null is returned. Success here
     * does not report whether the reload itself worked.
     */
    suspend fun deleteVehicle(vehicle: Vehicle): BentleyError? {
        L.logDebug { deleteVehicleMessage(vehicle) }
        val vinHash = vehicle.vin.sha512Hex()
        bentleyConnector.requestVehicle(vinHash)?.getErrorOrNull()?.let { error ->
            L.warnSdkError(error) { removeVehicleMessage(vehicle) }
            return error
        }

        // Updates the local vehicle list
        vehicleList.reload()
        return null
    }

    @Suppress("LongMethod")
    private suspend fun Collection<Vehicle2>.transformToVehicle(): List<Vehicle> {
        // Convert the API Vehicle2 definition to the UI definition, reusing already known vehicles

        return coroutineScope {
            val vehicleTaskList = map { vehicle2 ->
                async {
                    vehicles?.firstOrNull {
                        it.bentleyVehicle == vehicle2
                    }?.let {
                        return@async it to false
                    }

                    val vehicle = Vehicle(
                        userAccount = userAccount,
                        bentleyVehicle = vehicle2,
                        mbbConnector = mbbConnector,
                        vcfConnector = vcfConnector
                    )

                    vehicle.capabilities.fetchCapabilities()
                    vehicle.refreshAsync(RefreshTrigger.Automatic)
                    vehicle to true
                }
            }.awaitAll()

            vehicleTaskList.filter { it.second }.map { it.first }.takeIf {
                it.isNotEmpty()
            }?.let {
                vehicleAddedCallback.invoke(it)
            }

            vehicleTaskList.map { it.first }
        }
    }

    /**
     * Shuts down every vehicle's MBB part while leaving the list and the selection in place.
     */
    @Synchronized
    fun reset() {
        vehicles?.forEach { it.shutdownMbbVehicle() }
    }

    /**
     * Only HTTP errors whose raw error is `UnrecognizedResponse` are checked. The result is true
     * only when the status equals `HttpStatus.notFound` and the UTF-8 body contains the given code; a
     * missing body gives false. Any exception while reading the response is logged and gives
     * false.
     */
    private fun isAccountDeletedError(result: Failure<*, BentleyError>): Boolean {
        val error = result.error
        if (error is BentleyError.Http) {
            val errorRawHttpError = error.httpError
            if (errorRawHttpError is HttpError.UnrecognizedResponse) {
                try {
                    val response = errorRawHttpError.httpResponse
                    val statusCode = response.status
                    val body = response.data?.toString(Charsets.UTF_8)

                    return statusCode == HttpStatus.notFound &&
                        (body?.contains("BLDP-60014") ?: false)
                } catch (exception: Exception) {
                    L.logWarn(exception) { accountDeletionCheckMessage(exception) }
                    return false
                }
            }
        }
        return false
    }

    /**
     * Works like `deleteVehicle`: on error it returns a Failure without reloading, and on success
     * it reloads the list and then returns Success.
     */
    suspend fun renameVehicle(vehicle: Vehicle, nickName: String): Result<Unit, BentleyError> {
        bentleyConnector.renameVehicle(vehicle.vin, nickName)?.getErrorOrNull()?.let { error ->
            L.warnSdkError(error) { renameVehicleMessage(vehicle) }
            return Failure(error)
        }

        vehicleList.reload()
        return Success(Unit)
    }

    /**
     * Writes under the keys `create` reads, so the list and the selected VIN both restore on the
     * next start.
     */
    override fun serialize(): JSONObject = JSONObject().apply {
        putListLoadableResult(vehicleList.toLoadableResult() as LoadableResult<List<Any>>?, "vehicleList")
        putStringOmitNull(selectedVin, "selectedVehicle")
    }
}
