/*
 * Manages the primary-user nomination secret for one vehicle. Three loadables fetch data from the
 * backend connector by VIN: whether another primary user exists, the secretCodeExists value, and
 * the nomination secret itself. The refresh node runs them serially, and each run passes through a
 * condition; the secret node is also forced to run while refreshRequested is set. loadSecretCode
 * returns a cached assigned secret or reloads it, and a PROCESSING or CREATED status allows at
 * most one retry after five seconds. stateBindable turns the loaded values into a
 * PUNominationState.
 */
package uk.co.obtenix.mybentley.primaryusenomination.data

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.punomination.PUNominationSecret
import de.ixmevex.bentleyconnector.punomination.PUSecretStatus
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.delay
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.mapError
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.errorhandling.PrimaryUserNominationError
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.suspendLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.isPrimaryUserNominated

class PrimaryUserNominationService(private val vehicle: Vehicle) : RefreshableService, RefreshTreeNodeDelegate {

    companion object {
        /**
         * Condition shared by the first two nodes: it skips when the current user is already
         * primary, and otherwise refreshes only if isAvailable returns true.
         */
        private fun nominationCondition(
            service: PrimaryUserNominationService,
            trigger: RefreshTrigger
        ): ConditionResult {
            if (service.vehicle.isPrimaryUserNominated) {
                return ConditionResult.Skip("Current user is already nominated as primary user.")
            }

            return ConditionResult.forCondition(
                "PUNomination service is not available for vehicle.",
                service.isAvailable
            )
        }

        /**
         * Condition for the secret node. A pending refreshRequested overrides every other check.
         * Otherwise the node loads only when otherPrimaryUserExists is exactly false and
         * secretCodeExists is exactly true, so a null (not yet loaded) value in either also skips.
         */
        private fun refreshCondition(
            service: PrimaryUserNominationService,
            trigger: RefreshTrigger
        ): ConditionResult {
            if (service.refreshRequested)
                return ConditionResult.Refresh

            if (service.vehicle.isPrimaryUserNominated) {
                return ConditionResult.Skip("Current user is already nominated as primary user.")
            }
            if (service.otherPrimaryUserExists.value != false) {
                return ConditionResult.Skip("Other Primary User exists.")
            }
            if (service.secretCodeExists.value != true) {
                return ConditionResult.Skip("Vehicle Secret Code is not assigned yet.")
            }

            return ConditionResult.forCondition(
                "PUNomination service is not available for vehicle.",
                service.isAvailable
            )
        }

        /**
         * Another primary user takes precedence. GENERATE_SECRET_CODE is chosen only when
         * secretCodeExists is not true and no loaded secret has a non-null secret. Example:
         * otherPrimaryUserExists null, secretCodeExists false and nothing loaded gives
         * GENERATE_SECRET_CODE.
         */
        private fun stateOf(service: PrimaryUserNominationService): PUNominationState {
            if (service.otherPrimaryUserExists.value == true)
                return PUNominationState.OTHER_PRIMARY_USER_EXISTS

            if (service.secretCodeExists.value != true && service.vehicleSecretCode.value?.secret == null)
                return PUNominationState.GENERATE_SECRET_CODE

            return PUNominationState.VIEW_SECRET_CODE
        }
    }

    override val serviceId: String = "PrimaryUserNominationService"

    val connector: BentleyConnector
        get() = vehicle.userAccount.coreConnectors.bentleyConnector

    /**
     * Set by reloadVehicleSecretCode so that refreshCondition forces a refresh, and cleared when
     * the vehicleSecretCode loader runs.
     */
    var refreshRequested: Boolean = false

    val secretCodeExists = suspendLoadable<Boolean>("Vehicle secret code exists") {
        connector.removePrimaryUser(vehicle.vin).mapError { it as SDKError }
    }
    val otherPrimaryUserExists = suspendLoadable<Boolean>("Other Primary User exists") {
        connector.checkPrimaryUser(vehicle.vin).mapError { it as SDKError }
    }
    val vehicleSecretCode = suspendLoadable<PUNominationSecret>("Vehicle secret Code") {
        // Clearing it at the start of the load means one request forces only one fetch.
        refreshRequested = false
        connector.nominatePrimaryUser(vehicle.vin).mapError { it as SDKError }
    }

    /**
     * An already ASSIGNED cached secret is returned without a backend call. Any other status, or
     * no value, triggers a reload that allows one delayed retry.
     */
    suspend fun loadSecretCode(): Result<String, SDKError> {
        vehicleSecretCode.value?.let { value ->
            successIfAssigned(value)?.let { return it }
        }

        return reloadVehicleSecretCode(true)
    }

    override val isAvailable: Boolean get() {
        return !BentleyApplication.isRestricted() && !MarketRegionManager.isSouthKorea()
    }

    /**
     * Held as a single lambda so that both of the first two nodes use the same nomination check.
     */
    private val condition: (RefreshTrigger) -> ConditionResult = { trigger: RefreshTrigger ->
        nominationCondition(this, trigger)
    }

    /**
     * The nodes run serially in the listed order, so the two flags are refreshed before
     * refreshCondition reads them for the secret node.
     */
    override val refreshNode: RefreshTreeNode = compoundNode(
        debugDescription = "PUNomination Service",
        executionPolicy = CompoundRefreshable.ExecutionPolicy.SERIAL,
        vehicle.userAccount.createSuspendLoadableNode(
            suspendLoadable = otherPrimaryUserExists,
            stalenessTimeout = StalenessTimeout.ONE_HOUR,
            refreshTask = RefreshTask.PUNomination(AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin),
            refreshCondition = condition
        ),
        vehicle.userAccount.createSuspendLoadableNode(
            suspendLoadable = secretCodeExists,
            stalenessTimeout = StalenessTimeout.ONE_HOUR,
            refreshTask = RefreshTask.PUNomination(AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin),
            refreshCondition = condition
        ),
        vehicle.userAccount.createSuspendLoadableNode(
            suspendLoadable = vehicleSecretCode,
            stalenessTimeout = StalenessTimeout.ONE_HOUR,
            refreshTask = RefreshTask.PUNomination(AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin),
            refreshCondition = { trigger: RefreshTrigger ->
                refreshCondition(this, trigger)
            }
        )

    )

    /**
     * Recomputed only when secretCodeExists's lastUpdatedBindable changes. stateOf also reads the
     * other loadables, whose updates alone do not trigger a recompute.
     */
    val stateBindable = computedBindable(
        secretCodeExists.lastUpdatedBindable
    ) {
        stateOf(this)
    }

    suspend fun reloadAfterError(
        shouldReload: Boolean,
        error: PrimaryUserNominationError
    ): Result<String, SDKError> {
        // With shouldReload false, the status error is returned at once, which ends any retry
        // chain.
        if (!shouldReload)
            return Failure(error)

        // Give the backend time to finish before polling the secret again
        delay(5000)
        // Called with the default shouldReload of false, so a second PROCESSING or CREATED status
        // becomes a Failure instead of another wait.
        return reloadVehicleSecretCode()
    }

    suspend fun reloadVehicleSecretCode(shouldReload: Boolean = false): Result<String, SDKError> {
        // Set before the reload so the secret node's condition forces a fetch instead of skipping.
        refreshRequested = true

        return when (val result = vehicleSecretCode.reload()) {
            is Failure -> Failure(result.error)
            is Success -> {
                // Required because stateBindable does not observe vehicleSecretCode, so a new
                // secret would otherwise leave the state stale.
                stateBindable.recompute()

                return resolveSecret(result.result, shouldReload)
            }
        }
    }

    private suspend fun resolveSecret(
        secret: PUNominationSecret,
        shouldReload: Boolean
    ): Result<String, SDKError> {
        // Only ASSIGNED yields the secret string. ASSIGN_ERROR fails with the backend message, and
        // the two intermediate statuses may trigger a retry.
        return when (secret.status) {
            PUSecretStatus.PROCESSING -> reloadAfterError(
                shouldReload,
                PrimaryUserNominationError.SecretStillProcessing()
            )

            PUSecretStatus.CREATED -> reloadAfterError(
                shouldReload,
                PrimaryUserNominationError.SecretCreatedButNotAssigned()
            )

            PUSecretStatus.ASSIGN_ERROR -> Failure(PrimaryUserNominationError.AssignError(secret.message))
            PUSecretStatus.ASSIGNED -> Success(secret.secret)

        }
    }

    /**
     * Returns null for every status other than ASSIGNED, which lets loadSecretCode fall through to
     * a reload.
     */
    private fun successIfAssigned(secret: PUNominationSecret): Result<String, SDKError>? {
        return if (secret.status == PUSecretStatus.ASSIGNED) {
            Success(secret.secret)
        } else {
            null
        }
    }

}
