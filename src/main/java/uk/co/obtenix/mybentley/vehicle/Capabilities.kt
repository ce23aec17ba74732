/*
 * Tracks a vehicle's capability data by choosing a provider from whichever MBB and VCF vehicle
 * objects are available, and exposes it as a bindable with loading and error state. The provider
 * is created at construction and again lazily whenever a refresh or fetch finds none. A dated
 * refresh-tree node drives refreshes through the refreshable object, which calls
 * fetchCapabilities, then reload, then the provider's loadCapabilities. Every reload ends by
 * persisting the vehicle.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.time.Instant
import technology.cariad.cat.connectedvehicle.Vehicle as VCFVehicle
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.Vehicle as MBBVehicle
import technology.cariad.cat.utility.extensions.warnSdkError
import uk.co.obtenix.mybentley.errorhandling.CapabilitiesError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableWithDate
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.errorToRefreshResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createDatedRefreshNode

class Capabilities(
    private val vehicle: Vehicle,
    private val mbbConnector: MBBConnector,
    private val mbbVehicleGetter: () -> MBBVehicle?,
    private val vcfVehicleGetter: () -> VCFVehicle?
) : DefaultDependentBindable(), Bindable, RefreshTreeNodeDelegate, PersistenceDelegate
{
    // Switching the provider moves the bindable dependency from the old provider to the new one.
    private var provider: CapabilityProvider<*>? = null
        set(value) {
            // Assigning an equal value does nothing, so updateProvider runs only on a real change;
            // a null-to-null assignment, as when createProvider again finds no VCF vehicle, is
            // skipped.
            if (field != value) {
                val old = field
                field = value
                updateProvider(old, value)
            }
        }

    // loading is true only while reload runs; reloadError holds the result of the latest reload
    // and is null after a successful one.
    val loading: MutableBindable<Boolean> = mutableBindableOf(false)
    val reloadError: MutableBindable<CapabilitiesError?> = mutableBindableOf(null)

    // Links the refresh tree to this class; its age comes from the current provider, so with no
    // provider lastUpdated is null.
    private val refreshable: RefreshableWithDate = object : RefreshableWithDate {
        override val lastUpdated: Instant?
            get() = provider?.lastUpdated

        override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
            // With no provider, one is created but this round is still reported as skipped even if
            // creation succeeds; the next refresh then fetches through it.
            if (provider == null) {
                provider = createProvider()
                return RefreshResult.Skipped("No Capability-Provider existing")
            }
            return fetchCapabilities().errorToRefreshResult()
        }
    }

    // Declared after refreshable because property initializers run in order and
    // createRefreshTreeNode passes refreshable on; declared earlier, that field would still be
    // null here.
    override val refreshNode: RefreshTreeNode = createRefreshTreeNode()

    init {
        // Runs after all property initializers, and since the field starts as null, updateProvider
        // gets a null old value and only the a branch runs.
        provider = createProvider()
    }

    private fun updateProvider(old: CapabilityProvider<*>?, provider: CapabilityProvider<*>?) {
        if (old != null) {
            removeDependency(old)
        }

        if (provider != null) {
            addDependency(provider)
        }
    }

    override fun persist() {
        vehicle.persist()
    }

    // MBB and VCF vehicles together give an MBB provider, and a VCF vehicle alone gives a VCF
    // provider; an MBB vehicle without a VCF one gives null, as does neither.
    private fun createProvider(): CapabilityProvider<*>? {
        val mbbVehicle = mbbVehicleGetter()
        val vcfVehicle = vcfVehicleGetter()

        return when {
            mbbVehicle != null && vcfVehicle != null -> {
                MBBCapabilitiesProvider(mbbVehicle, vcfVehicle)
            }
            vcfVehicle != null -> {
                VCFCapabilitiesProvider(vehicle, vcfVehicle)
            }
            else -> {
                null
            }
        }
    }

    // Data older than five minutes counts as stale, and a refresh is allowed only while a provider
    // exists and the vehicle is not deactivated.
    private fun createRefreshTreeNode(): RefreshTreeNode {
        return createDatedRefreshNode(
            debugDescription = "Capabilities",
            refreshable = refreshable,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.VehicleCapabilities(AffectedVehicle.Vin(vehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(vehicle.vin),
            refreshCondition = { checkProviderValid(it) }
        )
    }

    fun hasProvider() = provider != null

    private fun checkProviderValid(refreshTrigger: RefreshTrigger): ConditionResult {
        return ConditionResult.forCondition(skipReason = "No Capability provider valid or vehicle is deactivated", condition = provider != null && vehicle.bentleyVehicle.deactivated != true)
    }

    // Only an MBB provider depends on mbbConnector; with a VCF provider or none this check passes.
    private fun isMbbConnected() : Boolean {
        if (provider is MBBCapabilitiesProvider){
            return mbbConnector.isLoggedIn
        }
        // MBB Capabilities Provider not needed.
        return true
    }

    // A null result means either a successful reload or that nothing was loaded because no
    // provider could be created or the MBB check failed.
    suspend fun fetchCapabilities(): CapabilitiesError? {
        if (provider == null){
            provider = createProvider()
        }
        return if (hasProvider() && isMbbConnected()) {
            reload()
        } else {
            null
        }
    }

    // An MBB provider already yields a CapabilityList, while a VCF provider's raw
    // VehicleCapabilities are wrapped in CapabilityList.VCF; the result is null with no provider
    // or no data.
    val capabilities: CapabilityList?
        get() {
            return when (val provider = provider) {
                is MBBCapabilitiesProvider -> {
                    provider.capabilities
                }
                is VCFCapabilitiesProvider -> {
                    provider.capabilities?.let { vehicleCapabilities ->
                        CapabilityList.VCF(vehicleCapabilities)
                    }
                }
                else -> {
                    null
                }
            }
        }

    private suspend fun reload(): CapabilitiesError? {
        loading.value = true

        // The provider is read once into a local, so the same instance is checked and loaded even
        // if the property changes while loadCapabilities suspends.
        val currentProvider = provider
        val error = if (currentProvider == null) {
            CapabilitiesError.NoCapabilityProviderRegistered
        } else {
            currentProvider.loadCapabilities()
        }
        // Written on every reload, so a success clears an earlier error.
        reloadError.value = error
        error?.let {
            L.warnSdkError(it) { "Failed to reload Capabilities" }
        }

        loading.value = false
        // Runs after every reload, failed or not, and goes through vehicle.persist.
        persist()
        return error
    }
}
