/*
 * Keeps the current dynamic configuration in a StateFlow for the app. It builds the configuration
 * from either the Flagsmith flags or the legacy CMS data, depending on which backend is selected.
 * Both services are refreshed through one serial refresh node. The configuration is rebuilt
 * whenever the legacy data or the backend preference emits.
 */
package uk.co.obtenix.mybentley.cms.domain

import de.ixmevex.bindables.asFlow

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import uk.co.obtenix.mybentley.cms.data.FlagsmithService
import uk.co.obtenix.mybentley.cms.data.LegacyDynamicConfigurationService
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.CMSBackend
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode

object CMSManager : RefreshTreeNodeDelegate, CoroutineScope {
    /**
     * With SupervisorJob, a failing child coroutine does not cancel the scope or the other
     * children.
     */
    override val coroutineContext: CoroutineContext =
            SupervisorJob() + Dispatchers.Default
    private val legacyConfigService = LegacyDynamicConfigurationService()
    private val flagsmithService = FlagsmithService()
    /**
     * The services must be declared above this line. createConfigurationProvider reads them while
     * the object is being initialised, and it would see them unset if this line came first.
     */
    private val configurationState = MutableStateFlow(createConfigurationProvider().getConfiguration())

    /**
     * The two services are refreshed serially, in the order listed.
     */
    override val refreshNode: RefreshTreeNode =
            compoundNode(
                    "CMS Manager",
                    CompoundRefreshable.ExecutionPolicy.SERIAL,
                    flagsmithService,
                    legacyConfigService
            )

    /**
     * Placed after the property initialisers, so the collector can update configurationState.
     */
    init {
        observeCMSBackendChanges()
    }

    // Rebuilds the configuration whenever the legacy CMS data or the selected backend changes.
    private fun observeCMSBackendChanges() {
        // Flagsmith flag loads are not among the sources, so a Flagsmith configuration is rebuilt
        // only when one of these two emits.
        merge(
                legacyConfigService.cmsTaskLoadable.valueBindable.asFlow(),
                Preferences.Debug.cmsBackend.asFlow()
        )
                .onEach {
                    val provider = createConfigurationProvider()
                    val newConfiguration = provider.getConfiguration()
                    // StateFlow drops a value equal to the current one, so observers only see real
                    // changes.
                    configurationState.update { newConfiguration }
                }
                .launchIn(this)
    }

    fun observeConfiguration(): StateFlow<DynamicConfiguration> = configurationState.asStateFlow()

    /**
     * A new provider is built on each call, so a backend switch takes effect at the next rebuild.
     */
    private fun createConfigurationProvider(): DynamicConfigurationProvider =
            when (BackendManager.createBackendConfiguration().cmsBackend) {
                CMSBackend.FLAGSMITH -> FlagsmithDynamicConfigurationProvider(flagsmithService)
                CMSBackend.LEGACY -> LegacyDynamicConfigurationProvider(legacyConfigService)
            }

    fun reset() {
        // Clearing the acknowledgement lets the pre-information notice show again.
        Preferences.preMigrationInformationDatesAcknowledged.value = null
        flagsmithService.reset()
        legacyConfigService.reset()
    }
}
