/*
 * Keeps the MBB connection usable by reconnecting it with a fresh identity kit token when an
 * account refresh finds that this is needed. The refresh node wraps reauthenticationLoadable with
 * a one-minute staleness timeout and consults checkReauthentication first. Accounts without MBB
 * vehicles are skipped, and otherwise the outcome rests on needsReauthentication. Loading runs
 * reauthenticate, which obtains an identity kit token, passes it to the MBB connector and turns
 * either failure into an MBBReauthenticationError.
 */
package uk.co.obtenix.mybentley.login.data

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.data.CoreConnectors
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.data.connectWithToken
import uk.co.obtenix.mybentley.errorhandling.MBBReauthenticationError
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.util.kotlin.errorOrSuccessResult
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createSuspendLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.VehicleManager
import uk.co.obtenix.mybentley.vehicle.isAnyVehicleFlagged

/**
 * makes sure we have a valid MBB token based on the underlying IDK status.
 */
class MBBReauthenticationNode(
    private val coreConnectors: CoreConnectors,
    private val vehicleManager: VehicleManager,
) : RefreshTreeNodeDelegate, CoroutineScope {
    /**
     * The node's coroutine scope reuses this shared handler's context, so its coroutines run
     * there.
     */
    private val workerHandler = WorkerHandler

    override val coroutineContext: CoroutineContext
        get() = workerHandler.coroutineContext

    // Loadable that performs the MBB reauthentication.
    val reauthenticationLoadable: SuspendLoadable<*, *> = createSuspendLoadable<Unit, SDKError>("MBB Reauthentication") {
        // A null from reauthenticate means success, and errorOrSuccessResult turns the nullable
        // error into the loadable's result.
        reauthenticate().errorOrSuccessResult()
    }

    override val refreshNode = createSuspendLoadableNode(
        suspendLoadable = reauthenticationLoadable,
        stalenessTimeout = StalenessTimeout.ONE_MINUTE,
        refreshTask = RefreshTask.AccountUserAccount,
        affectedVehicle = AffectedVehicle.All,
    ) { trigger ->
        checkReauthentication(trigger)
    }

    /**
     * False when the vehicle manager has no vehicle list yet, so an account whose vehicles are not
     * loaded is skipped rather than reauthenticated.
     */
    val hasMbbVehicles
        get() = vehicleManager.vehicles?.let { vehicles -> vehicles.isAnyVehicleFlagged() } ?: false

    /**
     * True whenever the MBB connector is not logged in (holds no refresh token).
     */
    val needsReauthentication: Boolean
        get() = !coreConnectors.mbbConnector.isLoggedIn

    private val mbbFailureMessage = "reauthenticate(): Failed to reauthenticate at MBB"
    private val idkFailureMessage = "reauthenticate(): Failed to reauthenticate, could not obtain new IDK token"
    private val checkReauthenticationMessage = "Token available, no reauthentication needed"
    private val checkReauthenticationSkipMessage = "No MBBVehicles on account available."

    /**
     * The trigger is ignored, and the decision depends only on the current vehicles and token
     * state.
     */
    private fun checkReauthentication(@Suppress("UnusedParameter") trigger: RefreshTrigger): ConditionResult {
        if (!hasMbbVehicles) return ConditionResult.Skip(checkReauthenticationSkipMessage)

        // Refresh (reauthenticate) only when needed; otherwise skip with the "token available" reason.
        return ConditionResult.forCondition(
            skipReason = checkReauthenticationMessage,
            condition = needsReauthentication,
        )
    }

    /**
     * Returns null when both steps succeed, else the first error. An IDK failure returns before
     * the MBB connector is touched.
     */
    suspend fun reauthenticate(): SDKError? {
        val idkConnector = coreConnectors.idkConnector
        when (val tokenResult = idkConnector.getAccessToken()) {
            is Success -> {
                val context = ApplicationContextProvider.applicationContext
                // connectWithToken returns null on success, so the let block runs only with an
                // error, which is logged and wrapped as MBBReauthenticationFailed.
                coreConnectors.mbbConnector.connectWithToken(context, tokenResult.result)?.let {
                    L.logError(it) { mbbFailureMessage }
                    return MBBReauthenticationError.MBBReauthenticationFailed(it)
                }
            }
            is Failure -> {
                L.logError(tokenResult.error) { idkFailureMessage }
                return MBBReauthenticationError.IDKTokenFailed(tokenResult.error)
            }
        }
        return null
    }
}
