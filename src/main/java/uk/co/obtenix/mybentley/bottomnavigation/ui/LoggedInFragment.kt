/*
 * Runs the signed-in screen: a bottom navigation bar whose five tabs each keep one child fragment
 * alive in a shared container, with only the selected one shown. When the view is created, the
 * menu items and child fragments are built from the `tabs` list. An event receiver turns app
 * navigation events for logged-in targets into tab switches, then dispatches any nested or
 * follow-up event the handler returns. `selectedTab` is the shared state: `switchTab` writes it,
 * and the toolbar observer reads it to set elevation and which menu items are visible. Consent and
 * onboarding prompts start from the consent flow, and the onboarding check is guarded by
 * `tabMutex` so only one runs at a time.
 */
package uk.co.obtenix.mybentley.bottomnavigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.badge.BadgeDrawable
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.ViewState
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.bindableFromValue
import de.ixmevex.bindables.bindableOf
import de.ixmevex.bindables.bindableWithoutLogging
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.viewbinders.bindAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteFragment
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.LoggedInTarget
import uk.co.obtenix.mybentley.common.domain.Navigation
import uk.co.obtenix.mybentley.common.domain.Profile
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentBottomNavBinding
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.consent.IDKConsentFragment
import uk.co.obtenix.mybentley.login.consent.IDKConsentViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.messages.ui.MessagesFragment
import uk.co.obtenix.mybentley.navigation.ui.NavCompanionFragment
import uk.co.obtenix.mybentley.onboarding.permissions.ui.PermissionsFragment
import uk.co.obtenix.mybentley.profile.ui.ProfileFragment
import uk.co.obtenix.mybentley.rhmi.BackgroundConnectionHintNotification
import uk.co.obtenix.mybentley.settings.ui.SettingsFragment
import uk.co.obtenix.mybentley.ui.editmode.EditModeFragment
import uk.co.obtenix.mybentley.ui.isImeVisible
import uk.co.obtenix.mybentley.util.kotlin.isTopActivity
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.VehicleDashboardFragment
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity
import uk.co.obtenix.mybentley.whatsnew.ui.WhatsNewFragment

class LoggedInFragment : EditModeFragment<UserAccountViewModel>() {
    companion object {
        /**
         * Creates the fragment with the given view model attached.
         */
        fun create(viewModel: UserAccountViewModel): LoggedInFragment {
            return LoggedInFragment().withViewModel(viewModel)
        }
    }

    var titleOverride: String? = null

    private var editModeActive: Boolean = false

    /**
     * Describes one bottom navigation entry. `isVisible = false` keeps the item out of the menu,
     * but `addTabFragments` still adds its fragment, because that method iterates every tab.
     */
    data class Tab(
        val tabIdentifier: TabIdentifier,
        @IdRes val menuItemId: Int,
        @DrawableRes val iconResourceId: Int,
        val fragment: Fragment,
        val title: String,
        val isVisible: Boolean = true,
    )

    /**
     * All possible tab identifiers.
     */
    sealed class TabIdentifier {
        data object Dashboard : TabIdentifier()
        data object Remote : TabIdentifier()
        data object Navigation : TabIdentifier()
        data object Messages : TabIdentifier()
        data object Profile : TabIdentifier()
    }

    /**
     * Assigned at the start of `onCreateContentView`; reading it before then throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var binding: FragmentBottomNavBinding

    // UI elements reference
    private var messagesBadge: BadgeDrawable? = null

    /**
     * The title of this fragment.
     */
    override val titleBindable: MutableBindable<String> = mutableBindableOf("")

    // Tabs definition.

    private val defaultTabIdentifier = TabIdentifier.Dashboard

    /**
     * Each child fragment is created once per instance, on first access, so every read of `tabs`
     * returns the same fragment objects. Identity checks such as `tab.fragment !=
     * selectedTab.value?.fragment` rely on this.
     */
    private val dashboardFragment by lazy { createDashboardFragment() }

    private val carRemoteFragment by lazy { createCarRemoteFragment() }

    private val navCompanionFragment by lazy { createNavCompanionFragment() }

    private val messagesFragment by lazy { createMessagesFragment() }

    private val profileFragment by lazy { createProfileFragment() }

    /**
     * Bindable to manage which tab is currently selected.
     */
    private val selectedTab = mutableBindableOf<Tab?>(null)

    override fun showsNavigationIcon(): Boolean {
            return editModeActive
        }

    /**
     * Held for the whole onboarding check, including the wait for the permissions signal, so a
     * second check started meanwhile suspends until the first one finishes.
     */
    private val tabMutex = Mutex()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding must exist before the next two calls, since both use it.
        // `setupBottomNavigation` reads `tabs` first, which creates all five child fragments
        // before `addTabFragments` adds them.
        binding = FragmentBottomNavBinding.inflate(inflater, container, false)
        setupBottomNavigation()
        addTabFragments()

        // Returns false for anything that is not an `AppNavigationEvent` with a `LoggedInTarget`.
        // It returns true for every such event, including ones that end up discarded.
        AppEventQueues.bindEventReceiver(
            viewLifecycleOwner,
            object : EventReceiver {
                override suspend fun receiveEvent(event: Event): Boolean {
                    if (event !is AppNavigationEvent) return false
                    val target = event.target
                    if (target !is LoggedInTarget) return false

                    // Tab handling touches fragment transactions and views, so it runs on the main
                    // dispatcher. A fragment that is no longer added produces a Discarded result
                    // instead of a tab change.
                    val result = withContext(Dispatchers.Main) {
                        if (!isAdded) return@withContext AppNavigationEventResult.Discarded(reason = "Fragment is not added")
                        dismissDialog()
                        return@withContext when (target) {
                            is CarRemote -> handleCarRemoteTarget(target)
                            is Navigation -> handleNavigationTarget(target)
                            is Profile -> handleProfileTarget(target)
                            is VehicleDashboard -> handleDashboardTarget(target)
                        }
                    }

                    // Consumed dispatches the follow-up event, if any. Next wraps the nested
                    // target in a new event that carries the same follow-up, so the follow-up runs
                    // only after the deepest target. For example, a Profile target whose `next` is
                    // X yields Next(X), which becomes `AppNavigationEvent(X, followUp)`.
                    when (result) {
                        AppNavigationEventResult.Consumed -> {
                            event.followUpEvent?.let { handleEvent(it) }
                        }

                        is AppNavigationEventResult.Next -> {
                            handleEvent(
                                AppNavigationEvent(
                                    target = result.nextEvent,
                                    followUpEvent = event.followUpEvent,
                                ),
                            )
                        }

                        is AppNavigationEventResult.Discarded -> L.logWarn {
                            "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                        }
                    }
                    return true
                }
            },
        )

        return binding.root
    }

    /**
     * Reorders `pendingActions` so tab selection comes first. Pending [A, B] becomes
     * [selectCurrentTab, A, B]. Each resume puts a fresh `selectCurrentTab` at the front.
     */
    override fun onResume() {
        val runOnResumeActions = getPendingActions().toList()
        getPendingActions().clear()
        getPendingActions().add {
            // Select the current tab (or the profile tab) before the other pending actions.
            selectCurrentTab()
        }
        getPendingActions().addAll(runOnResumeActions)
        // Called after the reordering, so the list is already in its final order when the base
        // class resumes.
        super.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        registerToShowSetupContentIfNeeded()
    }

    override fun onBackPressed(): Boolean {
        // On a non-default tab at the bottom of the stack, back returns to Dashboard and reports
        // the press as handled. Otherwise the base class decides.
        val isLastInBackstack = isTopFragment(this)
        val isInDefaultTab = selectedTab.value?.tabIdentifier == defaultTabIdentifier
        if (isLastInBackstack && !isInDefaultTab) {
            switchTab(defaultTabIdentifier)
            return true
        }
        return super.onBackPressed()
    }

    private fun registerToShowSetupContentIfNeeded() {
        val consentService = viewModel.account.idkConsentService
        // Collected in this fragment's coroutine scope. Emissions are ignored until consent data
        // exists or mock mode is active. After that, each emission opens the consent page if a
        // prompt is needed, or runs the onboarding check.
        consentService.consentState
            .onEach {
                if (consentService.hasConsentData() || LoginManager.isMockModeActive()) {
                    if (consentService.needsConsentPrompt()) {
                        showConsentWebsite()
                    } else {
                        checkForOnboardingContent()
                    }
                }
            }.launchIn(this)
    }

    private fun checkForOnboardingContent() {
        launch(Dispatchers.Main.immediate) {
            // The lock is held across `awaitSignal`, so the background hint below can only appear
            // after the permissions flow has signalled completion.
            tabMutex.withLock {
                val permissionsViewModel = viewModel.permissionsViewModel
                // The permissions screen appears only while its view model is incomplete. The
                // coroutine then suspends until that view model's signal emitter fires.
                if (!permissionsViewModel.isComplete) {
                    hideFragment(PermissionsFragment.newInstance(permissionsViewModel), false, false)
                    permissionsViewModel.signalEmitter.awaitSignal()
                }
                // What's new follows the onboarding once per app version; its close records
                // the version seen and signals.
                val whatsNewViewModel = viewModel.whatsNewViewModel
                if (Preferences.hasUserFinishedOnboarding.value &&
                    Preferences.whatsNewAppVersion.value != whatsNewViewModel.versionName
                ) {
                    presentFragmentModally(WhatsNewFragment().withViewModel(whatsNewViewModel), true, false)
                    whatsNewViewModel.dismissSignal.awaitSignal()
                }
                // The hint is considered only when onboarding is finished and RHMI services are
                // enabled; `showHintIfNeeded` makes the final decision.
                if (Preferences.hasUserFinishedOnboarding.value &&
                    Preferences.rhmiServicesEnabled.value
                ) {
                    // Once onboarding is done, show the background communication hint if we should.
                    BackgroundConnectionHintNotification.showHintIfNeeded(uiPresenting)
                }
            }
        }
    }

    /**
     * Only `CarRemoteFragment` receives edit mode. The value is true only when that fragment is
     * the selected tab and `editMode` is true. With `editMode` true, selecting Remote gives true
     * and selecting Dashboard gives false. The value is written 100 ms later in a main-thread
     * coroutine.
     */
    private fun updateEditModeFragments() {
        tabs.map { it.fragment }.forEach { fragment ->
            val isVisibleFragment = fragment == selectedTab.value?.fragment
            val isCurrentFragmentInEditMode = isVisibleFragment && editMode.value
            if (fragment is CarRemoteFragment) {
                launch(Dispatchers.Main) {
                    delay(100)
                    fragment.viewModel.editMode.value = isCurrentFragmentInEditMode
                }
            }
        }
    }

    private fun setupBottomNavigation() {
        val bottomNav = binding.bottomNavigation
        // The listener is removed along with the items, so the old listener is gone before the
        // menu is rebuilt.
        if (bottomNav.menu.size() != 0) {
            // Avoid adding the menu items twice when the view is created again.
            bottomNav.menu.clear()
            bottomNav.setOnItemSelectedListener(null)
        }
        // The menu order is the index in `tabs`, so the bar follows the list order. A hidden tab
        // leaves a gap in the order values. Items show the tab title and carry it as their content
        // description too.
        tabs.forEachIndexed { order, tab ->
            if (tab.isVisible) {
                val menuItem = bottomNav.menu.add(
                    /* groupId = */ Menu.NONE,
                    /* itemId = */ tab.menuItemId,
                    /* order = */ order,
                    /* title = */ tab.title,
                )
                menuItem.setIcon(tab.iconResourceId)
                menuItem.contentDescription = tab.title
            }
        }

        // Registered only after all items exist.
        bottomNav.setOnItemSelectedListener { onBottomNavItemSelected(it) }
        // `initialState` holds the root's original paddings, which `onInsetsChanged` uses as the
        // base for its bottom padding.
        Insetter.builder()
            .setOnApplyInsetsListener { view, insets, initialState ->
                onInsetsChanged(view, insets, initialState)
            }
            .applyToView(binding.root)

        setupUnreadBadge()
    }

    /**
     * All tabs are added in one transaction, each tagged with its fragment's class name. A tab is
     * skipped if a fragment with that tag is already in the child manager, so fragments are not
     * added twice. Non-default tabs start hidden. The Dashboard tab sets the title, gets
     * `onSelected` and becomes `selectedTab`, but only when it is newly added here.
     */
    private fun addTabFragments() {
        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        tabs.forEach { tab ->
            val fragment = tab.fragment
            if (childFragmentManager.findFragmentByTag(tab.fragment.fragmentTag()) == null) {
                fragmentTransaction.add(
                    /* containerViewId = */ R.id.host,
                    /* fragment = */ fragment,
                    /* tag = */ tab.fragment.fragmentTag(),
                )
                if (tab.tabIdentifier != defaultTabIdentifier) {
                    fragmentTransaction.hide(fragment)
                } else {
                    titleBindable.value = tab.title
                    (tab.fragment as? BottomNavigationFragmentCallbacks)?.onSelected()
                    selectedTab.value = tab
                }
            }
        }
        // `commit` schedules the transaction rather than running it at once, so the fragments are
        // not attached when this method returns.
        fragmentTransaction.commit()
    }

    private fun setupUnreadBadge() {
        // The badge is attached to the Messages menu item, which `setupBottomNavigation` must have
        // added before this call.
        this.messagesBadge = binding.bottomNavigation.getOrCreateBadge(R.id.messages)
        // Derives a Boolean from the messages UI state and refreshes the badge whenever it
        // changes, for the lifetime of the view.
        val areThereUnreadMessages = bindableFromValue(
            viewModel.messagesViewModel.uiStateFlow.bindableWithoutLogging(),
        ) { hasUnreadMessages() }
        areThereUnreadMessages.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateMessagesBadge(areThereUnreadMessages)
        }
    }

    private fun showConsentWebsite() {
        // Nothing happens without an attached activity. Authentication supplies the access token
        // the consent page needs.
        activity?.let { currentActivity ->
            launch {
                val accessToken: AccessToken? = viewModel.account.coreConnectors.idkConnector.authenticate().getResultOrNull()
                val consentState = viewModel.account.idkConsentService.consentState.value
                // Runs once the user accepts: it forces a refresh of the consent node, then
                // continues with the onboarding check.
                val proceedAfterConsent: () -> Unit = {
                    L.logDebug { "onConsentAccepted(): user accepted consent reload consent loadable" }
                    viewModel.account.idkConsentService.refreshNode.refreshAsync(RefreshTrigger.Forced)
                    checkForOnboardingContent()
                }

                // The consent page opens only when a token was obtained, a consent state exists,
                // and a `WebViewActivity` is not already on top. This keeps a repeated consent
                // flow emission from stacking a second page.
                if (accessToken != null && !isTopActivity(currentActivity, WebViewActivity::class.java) && consentState != null) {
                    val consentViewModel = IDKConsentViewModel(
                        accessToken.token,
                        proceedAfterConsent,
                        consentState,
                    )
                    WebViewActivity.startFragment(
                        currentActivity,
                        IDKConsentFragment::class.java,
                        consentViewModel,
                    )
                }
            }
        }
    }

    /**
     * Does nothing for an identifier missing from `tabs`, or for the tab that is already selected.
     * Otherwise it hides the previous fragment and shows the new one in a single commit.
     */
    fun switchTab(
        identifier: TabIdentifier,
        selectedFromBottomNav: Boolean = false,
    ) = launch(Dispatchers.Main.immediate) {
        tabs.firstOrNull { it.tabIdentifier == identifier }?.let { tab ->
            if (tab.fragment != selectedTab.value?.fragment) {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                selectedTab.value?.fragment?.let(fragmentTransaction::hide)
                fragmentTransaction.show(tab.fragment).commit()
                titleBindable.value = tab.title
                // A tap on the bar already highlights the item, so only programmatic switches set
                // `selectedItemId`.
                if (!selectedFromBottomNav) {
                    binding.bottomNavigation.selectedItemId = tab.menuItemId
                }

                (selectedTab.value?.fragment as? BottomNavigationFragmentCallbacks)?.onDeselected()
                (tab.fragment as? BottomNavigationFragmentCallbacks)?.onSelected()
                // Sets edit mode state to true for every tab except Profile.
                editMode.value = !(tab.tabIdentifier is TabIdentifier.Profile)
                // Updated last, so the toolbar observer in `configureToolbar` sees the new tab
                // only after the fragment swap and the callbacks.
                selectedTab.value = tab
            }
        }
    }

    /**
     * The base handling runs first, then the same flag goes to the car remote fragment; no other
     * child receives it.
     */
    override fun finishEditMode(isInEditMode: Boolean) {
        super.finishEditMode(isInEditMode)
        tabs.map { it.fragment }.forEach { fragment ->
            if (fragment is CarRemoteFragment) {
                fragment.applyOrderChange(isInEditMode)
            }
        }
    }

    /**
     * Returns early when the tab is already selected. Otherwise it selects the tab by clicking the
     * bar's view on the UI thread, so selection goes through the bar's own click handling.
     */
    fun selectTab(
        identifier: TabIdentifier,
    ) {
        findTab(identifier).let { tab ->
            if (selectedTab.value != null && selectedTab.value == tab) {
                return
            }
            runOnUiThread {
                clickTabView(tab)
            }
        }
    }

    /**
     * Falls back to Profile when nothing is selected yet; for example, before `addTabFragments`
     * has marked Dashboard.
     */
    private fun selectCurrentTab() = selectTab(selectedTab.value?.tabIdentifier ?: TabIdentifier.Profile)

    /**
     * Uses `first`, which throws `NoSuchElementException` for an identifier absent from `tabs`.
     * All five identifiers are currently listed.
     */
    private fun findTab(
        identifier: TabIdentifier,
    ) = tabs.first { it.tabIdentifier == identifier }

    /**
     * @return The fragment representing the Car Remote tab, null if it is not there.
     */
    internal fun findCarRemoteTab() = tabs.firstOrNull { it.tabIdentifier == TabIdentifier.Remote }?.fragment as? CarRemoteFragment

    /**
     * @return The fragment representing the Messages tab, null if it is not there.
     */
    fun findMessagesTab() = tabs.firstOrNull { it.tabIdentifier == TabIdentifier.Messages }?.fragment as? MessagesFragment

    /**
     * Builds a new list on every read, but with the same lazily created fragments. Titles are
     * therefore re-read from the fragments each time. List order sets menu order.
     */
    val tabs: List<Tab>
        get() = listOf(
            Tab(
                tabIdentifier = TabIdentifier.Dashboard,
                menuItemId = R.id.dashboard,
                iconResourceId = R.drawable.ic_dashboard_nav,
                fragment = dashboardFragment,
                title = dashboardFragment.subtitle,
            ),
            Tab(
                tabIdentifier = TabIdentifier.Remote,
                menuItemId = R.id.remote,
                iconResourceId = R.drawable.ic_car_remote_nav,
                fragment = carRemoteFragment,
                title = carRemoteFragment.subtitle,
            ),
            Tab(
                tabIdentifier = TabIdentifier.Navigation,
                menuItemId = R.id.navigation,
                iconResourceId = R.drawable.ic_navcompanion_nav,
                fragment = navCompanionFragment,
                title = navCompanionFragment.appBarTitle,
            ),
            Tab(
                tabIdentifier = TabIdentifier.Messages,
                menuItemId = R.id.messages,
                iconResourceId = R.drawable.ic_messages_nav,
                fragment = messagesFragment,
                title = messagesFragment.title.orEmpty(),
            ),
            Tab(
                tabIdentifier = TabIdentifier.Profile,
                menuItemId = R.id.profile,
                iconResourceId = R.drawable.ic_account_nav,
                fragment = profileFragment,
                title = profileFragment.title.orEmpty(),
            ),
        )

    /**
     * Decides what [Float] value shall be used for the elevation of the toolbar.
     *
     * @param tabIdentifier The tab that is currently being shown on the LoggedInFragment.
     */
    private fun getToolbarElevation(tabIdentifier: TabIdentifier?): Float {
        // The Messages and Profile tabs get a flat toolbar; every other tab, and no tab at all,
        // uses the default elevation dimension.
        return when (tabIdentifier) {
            TabIdentifier.Messages, TabIdentifier.Profile -> 0f
            else -> resources.getDimension(R.dimen.toolbar_default_elevation)
        }
    }

    /**
     * Each factory hands the child fragment its matching sub view model from
     * `UserAccountViewModel`.
     */
    private fun createDashboardFragment(): VehicleDashboardFragment = VehicleDashboardFragment.create(viewModel.vehicleDashboardViewModel)

    private fun createCarRemoteFragment(): CarRemoteFragment = CarRemoteFragment.create(viewModel.carRemoteViewModel)

    private fun createNavCompanionFragment(): NavCompanionFragment = NavCompanionFragment.create(viewModel.navCompanionViewModel)

    private fun createMessagesFragment(): MessagesFragment = MessagesFragment.create(viewModel.messagesViewModel)

    private fun createProfileFragment(): ProfileFragment = ProfileFragment.create(viewModel.profileViewModel)

    /**
     * Each target handler switches to its tab, then builds the result from the nested target. That
     * result decides whether the receiver stops, continues with a next event, or discards the
     * event.
     */
    private fun handleCarRemoteTarget(target: CarRemote): AppNavigationEventResult {
        switchTab(TabIdentifier.Remote)
        return AppNavigationEventResult.create(target.next)
    }

    private fun handleNavigationTarget(target: Navigation): AppNavigationEventResult {
        switchTab(TabIdentifier.Navigation)
        return AppNavigationEventResult.create(target.next)
    }

    private fun handleProfileTarget(target: Profile): AppNavigationEventResult {
        switchTab(TabIdentifier.Profile)
        return AppNavigationEventResult.create(target.next)
    }

    private fun handleDashboardTarget(target: VehicleDashboard): AppNavigationEventResult {
        switchTab(TabIdentifier.Dashboard)
        return AppNavigationEventResult.create(target.next)
    }

    /**
     * Car remote settings are enabled only while `visitability` is false. Without a remote tab,
     * `visitability` defaults to false, so the item stays enabled. Delete is enabled only when the
     * messages state reports `isDeleteEnabled`; a missing state leaves it disabled.
     */
    override fun configureToolbar(toolbar: Toolbar) {
        // Toolbar menu
        toolbar.inflateMenu(R.menu.vehicle)
        // Car remote settings
        val visitability = findCarRemoteTab()?.viewModel?.visibility ?: bindableOf(false)
        val carRemoteMenuItem = toolbar.menu.findItem(R.id.carRemoteSettings)
        bindAll(viewLifecycleOwner, visitability) {
            fun bindEnabledState() {
                carRemoteMenuItem.isEnabled = !visitability.value
            }
            bindEnabledState()
        }
        val deleteMessagesState = findMessagesTab()?.viewModel?.uiStateFlow?.bindableWithoutLogging()
        val deleteMessageMenuItem = toolbar.menu.findItem(R.id.delete_messages)
        bindAll(viewLifecycleOwner, deleteMessagesState) {
            fun bindDeleteEnabledState() {
                deleteMessageMenuItem.isEnabled = deleteMessagesState?.value?.isDeleteButtonEnabled ?: false
            }
            bindDeleteEnabledState()
        }
        deleteMessageMenuItem.contentDescription = formatString(R.string.accessibility_delete_messages_button)
        // Depends on the selected tab
        selectedTab.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            fun updateToolbar() {
                editMode.value = false
                toolbar.elevation = getToolbarElevation(selectedTab.value?.tabIdentifier)

                // Show settings only on the profile tab
                val settingsMenuItem = toolbar.menu.findItem(R.id.settings)
                settingsMenuItem.isVisible = selectedTab.value?.tabIdentifier == TabIdentifier.Profile
                settingsMenuItem.contentDescription = formatString(R.string.accessibility_settings)

                // Show car remote settings only on the car remote tab
                val carRemoteSettingsMenuItem = toolbar.menu.findItem(R.id.carRemoteSettings)
                carRemoteSettingsMenuItem.isVisible = selectedTab.value?.tabIdentifier == TabIdentifier.Remote
                carRemoteSettingsMenuItem.contentDescription = formatString(R.string.accessibility_car_remote_settings)

                // Show delete messages only on the messages tab
                val deleteMessagesMenuItem = toolbar.menu.findItem(R.id.delete_messages)
                deleteMessagesMenuItem.isVisible = selectedTab.value?.tabIdentifier == TabIdentifier.Messages
                deleteMessagesMenuItem.contentDescription = formatString(R.string.accessibility_delete_messages)
            }
            updateToolbar()
        }
        toolbar.setOnMenuItemClickListener { menuItem ->
            onToolbarMenuItemClick(menuItem)
        }
        // Each `editMode` change is pushed to the car remote fragment through
        // `updateEditModeFragments`.
        editMode.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateEditModeFragments()
        }
    }

    /**
     * Settings opens modally, car remote settings turns edit mode on, and delete asks the messages
     * view model for a confirmation. Any other item returns false.
     */
    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.settings) {
            presentFragmentModally(SettingsFragment.newInstance())
            return true
        } else if (item.itemId == R.id.carRemoteSettings) {
            editMode.value = true
            return true
        } else if (item.itemId == R.id.delete_messages) {
            findMessagesTab()?.viewModel?.showDeleteConfirmation(uiPresenting)
            return true
        }
        return false
    }

    /**
     * Maps the tapped menu id back to its tab. Returning false for an unknown id tells the bottom
     * navigation view not to mark that item as selected.
     */
    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        tabs.firstOrNull { it.menuItemId == menuItem.itemId }?.let { tab ->
            switchTab(tab.tabIdentifier, true)
            return true
        }
        return false
    }

    private fun onInsetsChanged(
        view: View,
        insets: WindowInsetsCompat,
        initialState: ViewState,
    ) {
        val bottomNav = binding.bottomNavigation
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Starts from the initial padding, not the current one, so repeated callbacks do not
        // accumulate. With an initial bottom padding of 8 px and a 48 px inset, the result is 56
        // px; a later inset of 0 returns it to 8 px.
        val paddingBottom = initialState.paddings.bottom + bottomInset.bottom
        bottomNav.setPadding(
            /* left = */ bottomNav.paddingLeft,
            /* top = */ bottomNav.paddingTop,
            /* right = */ bottomNav.paddingRight,
            /* bottom = */ paddingBottom,
        )
        // The bar is hidden while the on-screen keyboard is visible and shown again when it
        // closes.
        binding.bottomNavigation.setVisible(!insets.isVisible(WindowInsetsCompat.Type.ime()))
    }

    private fun hasUnreadMessages(): Boolean {
        // Reads the current state snapshot, so the result reflects the latest emitted messages UI
        // state.
        return viewModel.messagesViewModel.uiStateFlow.value.hasUnread
    }

    private fun updateMessagesBadge(areThereUnreadMessages: ValueBindable<Boolean>) {
        // Both calls are skipped when the badge has not been created yet. The color is reapplied
        // on every update.
        messagesBadge?.setVisible(areThereUnreadMessages.value)
        messagesBadge?.backgroundColor = getApplicationContext().getColor(R.color.red)
    }

    private fun clickTabView(tab: LoggedInFragment.Tab) {
        // Does nothing when `findViewById` returns null.
        binding.bottomNavigation.findViewById<View>(tab.menuItemId)?.callOnClick()
    }
}
