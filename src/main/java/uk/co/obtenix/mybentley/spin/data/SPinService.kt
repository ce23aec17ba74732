/*
 * Tracks the user's security PIN (SPIN) and offers suspend wrappers that create, change, restore
 * and validate it through the MBB connector. Two loadables are refreshed in parallel under one
 * compound refresh node, and each node has its own condition. One holds the SPIN version from the
 * MBB connector and the other holds the SPIN flag from the Bentley connector. Changes to either
 * one update a state flow that says whether a custom SPIN is set. Only the cooldown end date is
 * saved, as epoch milliseconds, through serialize and deserialize.
 */
package uk.co.obtenix.mybentley.spin.data

import de.ixmevex.bentleyconnector.spinflag.SPinFlagState
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.asMutableBindable
import java.time.OffsetDateTime
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.SecurityPINVersion
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.extensions.numberOrNull
import technology.cariad.cat.utility.extensions.putLongIfPresent
import technology.cariad.cat.utility.extensions.toOffsetDateTime
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.mapError
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.data.BaseBentleyConnector
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.suspendLoadable
import uk.co.obtenix.mybentley.util.loadables.wrap
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.isAnyVehicleFlaggedAndUnrestricted

class SPinService internal constructor(
    coolDownEndDate: OffsetDateTime?,
    private val persistenceDelegate: PersistenceDelegate,
    private val vehicleManager: VehicleManager,
    val mbbConnector: MBBConnector,
    internal val bentleyConnector: BaseBentleyConnector
) : JSONSerializable, RefreshableService, RefreshTreeNodeDelegate {

    companion object {

        internal fun deserialize(
            jsonObject: JSONObject?,
            persistenceDelegate: PersistenceDelegate,
            vehicleManager: VehicleManager,
            mbbConnector: MBBConnector,
            bentleyConnector: BaseBentleyConnector
        ): SPinService {

            var coolDownEndDate: OffsetDateTime? = null

            // A null object leaves the cooldown date null, and so does a JSONException while
            // reading it, which is logged rather than thrown, so deserialize always returns a
            // service.
            jsonObject?.let {
                try {
                    val endDate = it.numberOrNull("coolDownEndDate")
                    // The stored number is read as epoch milliseconds, matching what serialize
                    // writes. A missing number leaves the cooldown date null.
                    endDate?.let { timestamp ->
                        coolDownEndDate = Date(timestamp.toLong()).toOffsetDateTime()
                    }
                } catch (e: JSONException) {
                    L.logWarn(e) { "deserialize(): Error while deserializing SPinService - falling back to default!" }
                }
            }

            return SPinService(
                coolDownEndDate,
                persistenceDelegate,
                vehicleManager,
                mbbConnector,
                bentleyConnector
            )
        }
    }

    override val serviceId = "service_spin"

    /**
     * isCustomSpinSet reads a null value here as meaning no SPIN version is known.
     */
    val spinVersionState = mbbConnector.userSecurePINVersionProxyValue.valueFlow

    val spinVersionLoadable = mbbConnector.userSecurePINVersionProxyValue.wrap(
        debugDescription = "SPIN Version",
        persistenceDelegate = persistenceDelegate
    )

    private val spinFlagLoadable = suspendLoadable<SPinFlagState?>(
        name = "SPIN Flag"
    ) {
        bentleyConnector.fetchSPinFlag().mapError { it as SDKError }
    }

    /**
     * Both child nodes refresh in parallel, and each one first runs its condition lambda to decide
     * whether to skip or load.
     */
    override val refreshNode = run {
        compoundNode(
            debugDescription = "SPIN Service",
            executionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
            createSuspendLoadableNode(
                suspendLoadable = spinVersionLoadable,
                stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
                refreshTask = RefreshTask.AccountSpin,
                affectedVehicle = AffectedVehicle.All,
            ) {
                // The node is skipped when no vehicle qualifies. Otherwise the condition is true
                // only while the version is null or V1, so a loaded V2 version gives false.
                when {
                    !isAvailable -> ConditionResult.Skip("User does not have any MBB vehicle. SPIN check can be skipped.")
                    else -> ConditionResult.forCondition(
                        skipReason = "SPIN already set or V2",
                        condition = spinVersionState.value == null || spinVersionState.value == SecurityPINVersion.V1
                    )
                }
            },
            createSuspendLoadableNode(
                suspendLoadable = spinFlagLoadable,
                stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
                refreshTask = RefreshTask.AccountSpin,
                affectedVehicle = AffectedVehicle.All,
            ) {
                when {
                    // Builds outside Europe and South Korea skip the flag before availability is
                    // checked, so the flag is never fetched there.
                    !BentleyApplication.isEuropeanBuild() && !MarketRegionManager.isSouthKorea() ->
                        ConditionResult.Skip("Default Spin not needed for RoW.")

                    !isAvailable -> ConditionResult.Skip("User does not have any MBB vehicle. SPIN check can be skipped.")

                    else -> ConditionResult.forCondition(
                        skipReason = "Custom SPIN already configured.",
                        condition = spinFlagLoadable.value != SPinFlagState.CUSTOM_SPIN_CONFIGURED
                    )
                }
            }
        )
    }

    /**
     * Kotlin runs initializers from top to bottom, so this line must stay below spinFlagLoadable,
     * which isCustomSpinSet reads to compute the starting value.
     */
    private val mutableSpinVersion = MutableStateFlow(isCustomSpinSet())
    val spinVersionReadOnly = mutableSpinVersion.asStateFlow()

    init {
        // This must run after mutableSpinVersion is set, because the observer writes to it. The
        // collection runs in the service's own coroutine scope.
        observeSpinVersion()
    }

    val coolDownEndBindable = coolDownEndDate.asMutableBindable()

    suspend fun refresh(refreshTrigger: RefreshTrigger = RefreshTrigger.UserInitiated) {
        refreshNode.refresh2(refreshTrigger)
    }

    /**
     * Suspends until the connector calls back, then returns the error it passed. The SPIN version
     * loadable is not reloaded afterwards.
     */
    suspend fun changePin(oldPin: String, newPin: String): MBBError? =
        awaitCallback { callback ->
            mbbConnector.changeSecurePIN(
                oldSecurePIN = oldPin,
                newSecurePIN = newPin,
                completion = { callback(it.getErrorOrNull()) }
            )
        }

    suspend fun setNewPin(newPin: String): MBBError? =
        awaitCallback { callback ->
            mbbConnector.restoreSecurePIN(newPin, completion = callback)
        }

    /**
     * Passes straight through to the Bentley connector. Nothing here reloads spinFlagLoadable.
     */
    suspend fun fetchDefaultSpin() = bentleyConnector.updateSPinFlag()

    /**
     * A connector error is returned as it is. On success the version loadable is reloaded so that
     * spinVersionState and the custom-SPIN flow pick up the new PIN, and any reload error is
     * returned instead.
     */
    suspend fun setSpin(newPin: String): MBBError? {
        val callbackResult: MBBError? = awaitCallback { callback ->
            mbbConnector.createSecurePIN(newPin) { callback(it.getErrorOrNull()) }
        }

        if (callbackResult != null) {
            return callbackResult
        }

        // manually force refresh of loadable
        return spinVersionLoadable.reloadSuspending().getErrorOrNull() as MBBError?
    }

    /**
     * Uses the same steps as setSpin: a validation error is returned at once, and otherwise the
     * reload result decides what comes back.
     */
    suspend fun validateSpin(sPin: String): MBBError? {
        val callbackResult: MBBError? = awaitCallback { callback ->
            mbbConnector.validateSecurePIN(sPin, completion = { callback(it.getErrorOrNull()) })
        }

        if (callbackResult != null) {
            return callbackResult
        }

        // manually force refresh of loadable
        return spinVersionLoadable.reloadSuspending().getErrorOrNull() as MBBError?
    }

    /**
     * serialize reads this bindable, so the value set here is the one that gets saved.
     */
    fun setCoolDownEndDate(coolDownEndDate: OffsetDateTime?) {
        coolDownEndBindable.value = coolDownEndDate
    }

    /**
     * The flag counts only in European builds or in South Korea. For example, a build elsewhere
     * returns false even when the flag is DEFAULT_SPIN_SET.
     */
    fun isDefaultSpinSet(): Boolean {
        return (BentleyApplication.isEuropeanBuild() || MarketRegionManager.isSouthKorea()) &&
                spinFlagLoadable.value == SPinFlagState.DEFAULT_SPIN_SET
    }

    /**
     * For example, with version V1 and the flag DEFAULT_SPIN_SET on a European build, this is
     * false. On a build outside Europe and South Korea the same values give true.
     */
    fun isCustomSpinSet(): Boolean {
        return spinVersionState.value != null && !isDefaultSpinSet()
    }

    // Recomputes the custom SPIN state whenever the SPIN version or the SPIN flag changes
    private fun observeSpinVersion() {
        merge(
            spinVersionState,
            spinFlagLoadable.asFlow().distinctUntilChanged()
        )
            .onEach {
                // The emitted value is ignored and both sources are read again. Since StateFlow
                // only emits changed values, collectors see a change only when the result flips.
                mutableSpinVersion.update { isCustomSpinSet() }
            }
            .launchIn(this)
    }

    // JSONSerializable
    override fun serialize() = JSONObject().putLongIfPresent(coolDownEndBindable.value?.toInstant()?.toEpochMilli(), "coolDownEndDate")

    /**
     * This is true only when the vehicle list is present and a vehicle is flagged and
     * unrestricted. A null list gives false, which makes both refresh nodes skip.
     */
    override val isAvailable: Boolean
        get() = vehicleManager.vehicles.isAnyVehicleFlaggedAndUnrestricted()
}
