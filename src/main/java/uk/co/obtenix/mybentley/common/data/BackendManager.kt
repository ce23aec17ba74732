/*
 * Holds the app-wide set of backend connectors and rebuilds it when debug backend preferences
 * change. The set is built from a BackendConfiguration chosen by the stored backend mode. The
 * connector getters below read from the current CoreConnectors, so callers see the new set once
 * reinitialize has run. Preference listeners registered in init route every change through
 * onBackendConfigChanged. That method uses LoginManager state to choose between doing nothing,
 * forcing a logout, or rebuilding at once. CMS preference changes instead reset and force-refresh
 * CMSManager.
 */
package uk.co.obtenix.mybentley.common.data

import de.ixmevex.bindables.onChange
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.MBBConnector
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.data.configuration.DefaultBackendConfiguration
import uk.co.obtenix.mybentley.common.data.configuration.LocalMockBackendConfiguration
import uk.co.obtenix.mybentley.common.data.configuration.RemoteMockBackendConfiguration
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.preferences.Preferences.Debug
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import java.util.Locale

object BackendManager {

    /**
     * Replaced as a whole by reinitialize; the setter is private, so only this object swaps it,
     * and only after the previous set has been released.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var coreConnectors = CoreConnectors.create(
        applicationContext, Locale.getDefault(), createBackendConfiguration(),
        Debug.shouldDelayMockResponses.value
    )
        private set

    private val onPreferenceChanged: () -> Unit = { onBackendConfigChanged() }
    private val onCmsPreferenceChanged: () -> Unit = { resetCms() }
    /**
     * A change to any of these preferences triggers onBackendConfigChanged; the two CMS
     * preferences are registered separately in init.
     */
    private val preferenceBindables = listOf(
        Debug.msgBackend, Debug.shouldDelayMockResponses, Debug.customMsgUrl,
        Debug.backendMode, Preferences.selectedMarketCountry
    )

    val applicationContext get() = ApplicationContextProvider.applicationContext
    val mbbConnector: MBBConnector get() = coreConnectors.mbbConnector
    val bentleyConnector: BentleyConnector get() = coreConnectors.bentleyConnector
    val identityKitConnector: IdentityKit.Connector get() = coreConnectors.idkConnector
    val httpClient: HttpClient get() = coreConnectors.httpClient
    val ktorHttpClient: io.ktor.client.HttpClient get() = coreConnectors.ktorHttpClient
    val requestManager: RequestManager get() = coreConnectors.requestManager
    val downloadHttpClient: HttpClient get() = coreConnectors.downloadHttpClient

    //flag to prevent multiple backend changes leading to forced logout
    @Suppress("MemberVisibilityCanBePrivate")
    var ignoreBackendChanges = false;

    init {
        // This runs after the property initializers, so it releases the connectors first built for
        // coreConnectors and replaces them with a fresh set, which
        // LoginManager.initializeLegalServices then receives.
        reinitialize()

        // The same onPreferenceChanged lambda instance is registered for every preference in
        // preferenceBindables.
        preferenceBindables.forEach { onChange(it, onPreferenceChanged) }
        onChange(Debug.cmsEnvironment, onCmsPreferenceChanged)
        onChange(Debug.cmsBackend, onCmsPreferenceChanged)
    }

    /**
     * Example: switching backendMode from BACKEND to LOCAL_MOCK while logged out but with the
     * backend enabled forces a logout with BackendConfigurationChanged instead of rebuilding.
     * While logged in, the change is left unapplied, and nothing happens at all while
     * ignoreBackendChanges is true.
     */
    private fun onBackendConfigChanged() {
        if (!ignoreBackendChanges) {
            if (LoginManager.currentUserAccount != null) {
                // changes are not applied while logged in
            } else if (LoginManager.isBackendEnabled()) {
                //reset now in order to lead to logout
                L.logInfo { describeForceLogout() }
                LoginManager.logout(LoginManager.LogoutReason.BackendConfigurationChanged)
            } else {
                L.logInfo { describeConfigApplied() }
                reinitialize()
            }
        }
    }

    private fun resetCms() {
        CMSManager.reset()
        CMSManager.refreshAsync(RefreshTrigger.Forced)
    }

    private fun describeReinitialize() =
        "reinitialize()"

    private fun describeForceLogout() =
        "backendConfigurationChanged(): Force logout due to backend change"

    private fun describeConfigApplied() =
        "backendConfigurationChanged(): Applying configuration changes with new configuration: ${BackendPreset.currentCustomPreset()}"

    /**
     * Reads the preferences at call time; the when is exhaustive over BackendMode, so every new
     * mode needs a branch here.
     */
    fun createBackendConfiguration(): BackendConfiguration {
        val customPreset = BackendPreset.currentCustomPreset()
        return when (Debug.backendMode.value) {
            BackendMode.LOCAL_MOCK -> LocalMockBackendConfiguration(customPreset)
            BackendMode.REMOTE_MOCK -> RemoteMockBackendConfiguration(customPreset)
            BackendMode.BACKEND -> DefaultBackendConfiguration(customPreset)
        }
    }

    /**
     * Order matters: the old connectors are released before the new set is created, and
     * LoginManager gets the new set only after coreConnectors has been replaced.
     */
    fun reinitialize() {
        L.logDebug { describeReinitialize() }
        closeConnectors()
        val msgBackendCombination = createBackendConfiguration()
        coreConnectors =
            CoreConnectors.create(applicationContext, Locale.getDefault(), msgBackendCombination, Debug.shouldDelayMockResponses.value)
        LoginManager.initializeLegalServices(coreConnectors)
    }

    /**
     * Delegates to CoreConnectors.logout, which also clears identity and MBB state besides closing
     * clients.
     */
    suspend fun clearSession() {
        coreConnectors.logout(applicationContext)
    }

    fun closeConnectors() {
        coreConnectors.releaseConnectors()
    }
}
