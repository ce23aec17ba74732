/*
 * Holds the app's root screen state: each show method emits a DisplayRootState into a replaying
 * shared flow that the UI collects through sharedDisplayRootStates. Login status is read from
 * LoginManager on demand, and one UserAccountViewModel is cached for the logged-in account. The
 * refresh and shortcut methods pass work on to AppRefresh, CMSManager and the system
 * ShortcutManager.
 */
package uk.co.obtenix.mybentley.root

import android.content.pm.ShortcutManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.cms.data.model.MaintenanceScreenType
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.publishDynamicShortcuts
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.refresh.AppRefresh

class RootViewModel : AndroidViewModel(), CoroutineScope {

    sealed class DisplayRootState {
        class DisplayMaintenanceScreen(val maintenanceScreenType: MaintenanceScreenType) : DisplayRootState()
        data object DisplayForcedUpdateScreen : DisplayRootState()
        data object DisplayAppContentScreen : DisplayRootState()
        data object DisplayLoginScreen : DisplayRootState()
    }

    sealed class Content {
        data object Login : Content()
        data object LoggedIn : Content()
    }

    /**
     * A replay of 1 lets a collector that subscribes late still receive the most recent screen
     * state.
     */
    private val displayRootStateFlow = MutableSharedFlow<DisplayRootState>(
        replay = 1
    )

    val sharedDisplayRootStates = displayRootStateFlow.asSharedFlow()

    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the others launched in this
     * scope.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    private var userAccountViewModel: UserAccountViewModel? = null
    /**
     * Computed on every read, so it follows LoginManager.currentUserAccount without storing it.
     */
    val contentState: Content
        get() {
            return if (LoginManager.currentUserAccount != null) {
                Content.LoggedIn
            } else {
                Content.Login
            }
        }

    private fun emitDisplayRootState(state: DisplayRootState) {
        // Each emission runs in its own coroutine launched in this scope, so the show methods
        // return without suspending.
        launch(Dispatchers.Main.immediate) {
            displayRootStateFlow.emit(state)
        }
    }

    /**
     * Reuses the cached UserAccountViewModel while the account equals the one it wraps; for a
     * different account the old one is shut down before being replaced. With no account logged in,
     * the last cached instance, or null, is returned.
     */
    val currentUserAccountViewModel: UserAccountViewModel?
        get() {
            LoginManager.currentUserAccount?.let { userAccount: UserAccount ->
                if (userAccount != userAccountViewModel?.account) {
                    userAccountViewModel?.shutdown()
                    userAccountViewModel = UserAccountViewModel(userAccount)
                }
            }
            return userAccountViewModel
        }

    fun showAppContentScreen() {
        emitDisplayRootState(DisplayRootState.DisplayAppContentScreen)
    }

    fun showForcedUpdateScreen() {
        emitDisplayRootState(DisplayRootState.DisplayForcedUpdateScreen)
    }

    fun showLoginScreen() {
        emitDisplayRootState(DisplayRootState.DisplayLoginScreen)
    }

    fun showMaintenanceScreen(maintenanceScreenType: MaintenanceScreenType) {
        emitDisplayRootState(DisplayRootState.DisplayMaintenanceScreen(maintenanceScreenType))
    }

    fun refreshAppAndCms() {
        AppRefresh.startBackgroundRefresh()
        CMSManager.refreshAsync(RefreshTrigger.Forced)
    }

    fun refreshAppOnly() {
        // Only stops the background refresh; unlike refreshAppAndCms, it triggers no CMS refresh.
        AppRefresh.stopBackgroundRefresh()
    }

    fun refreshShortcuts() {
        // The !! throws if the ShortcutManager service is unavailable.
        publishDynamicShortcuts(ApplicationContextProvider.applicationContext.getSystemService(ShortcutManager::class.java)!!)
    }
}
