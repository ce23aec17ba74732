/*
 * Hosts the app's top-level screen and switches it between the login screen, the logged-in app
 * content, the maintenance sheets and the forced-update sheet. When the view is created, it builds
 * a UI presenter over the child fragment manager, then starts coroutine collectors. These
 * collectors watch the login state, session invalidation, the CMS configuration, the root view
 * model's display states and the application's activity lifecycle. Navigation events arrive
 * through a receiver on the shared event queues and are resolved here. Most screen changes go
 * through the view model's display states and end in the display functions, which share the two
 * cached fragment fields.
 */
package uk.co.obtenix.mybentley.root

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.AppActivity
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.BentleyApplication.Companion.BentleyApplicationActivityLifecycleState
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.bottomnavigation.ui.LoggedInFragment
import uk.co.obtenix.mybentley.cms.data.model.MaintenanceScreenType
import uk.co.obtenix.mybentley.cms.data.model.isForcedUpdateRequired
import uk.co.obtenix.mybentley.cms.data.model.isMaintenanceActive
import uk.co.obtenix.mybentley.cms.data.model.shouldShowPreInformation
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.PendingIntentEvent
import uk.co.obtenix.mybentley.common.domain.RootTarget
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.progress.ProgressManager
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentRootBinding
import uk.co.obtenix.mybentley.gem.GemFragment
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.domain.SessionInvalidator
import uk.co.obtenix.mybentley.login.ui.LoginFragment
import uk.co.obtenix.mybentley.login.ui.LoginState
import uk.co.obtenix.mybentley.maintenance.ForcedUpdateInformationFragment
import uk.co.obtenix.mybentley.maintenance.MaintenanceFragment
import uk.co.obtenix.mybentley.maintenance.PreMaintenanceFragment
import uk.co.obtenix.mybentley.push.NotificationPresenter
import uk.co.obtenix.mybentley.push.registerForegroundPresenting
import uk.co.obtenix.mybentley.util.isAppSignatureValid
import uk.co.obtenix.mybentley.util.isDeviceRooted
import uk.co.obtenix.mybentley.util.kotlin.registerBackStackListener
import uk.co.obtenix.mybentley.util.refresh.AppRefresh

class RootFragment : AppViewModelFragment<RootViewModel>() {

    companion object {
        /**
         * Creates and returns a new instance of RootFragment with the provided RootViewModel.
         *
         * @param viewModel The RootViewModel instance to associate with the RootFragment.
         * @return A new instance of RootFragment.
         */
        fun newInstance(viewModel: RootViewModel): RootFragment =
            RootFragment().apply {
                // The view model is set at construction because onCreateView reads
                // viewModel.rootContent before any other setup.
                this.viewModel = viewModel
            }
    }

    /**
     * The screen's title; nothing in this class assigns it, so it stays null unless set
     * elsewhere.
     */
    override var title: String? = null

    /**
     * Assigned in initUiPresenter only when the host is MainActivity; the banner setup, the
     * foreground presenter, the lifecycle callbacks and the dialog flows all read it afterwards.
     */
    override lateinit var uiPresenting: UIPresenter

    /**
     * Cached login screen; displayLoginScreen fills it and displayAppContentScreen clears it, so
     * at most one of the two fragment caches is set after a display call.
     */
    private var loginFragment: LoginFragment? = null

    /**
     * Cached logged-in screen, reused until displayLoginScreen clears it.
     */
    private var loggedInFragment: AppViewModelFragment<*>? = null

    private lateinit var binding: FragmentRootBinding

    val gemListener = RootShowGemFragmentListener()

    /**
     * This and the three jobs below hold the long-running collectors so onDestroyView can cancel
     * them together.
     */
    private var rootViewModelJob: Job? = null

    private var loginStateJob: Job? = null

    private var sessionInvalidJob: Job? = null

    private var dynamicConfigJob: Job? = null

    /**
     * Cancels the running observer jobs before the view is destroyed
     */
    override fun onDestroyView() {
        // A null entry means that collector was never started, so the safe call skips it.
        listOf(
            rootViewModelJob,
            loginStateJob,
            sessionInvalidJob,
            dynamicConfigJob,
        ).forEach { job -> job?.cancel() }

        super.onDestroyView()
    }

    /**
     * The order of steps matters: uiPresenting must be assigned before the banner and presenter
     * registration read it. The display-state collector is started inside
     * registerPresentersAndObservers, before handleSavedInstanceState asks the view model for a
     * screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentRootBinding.inflate(inflater, container, false)

        /* setup of UI */
        initUiPresenter()
        setupBannerPresenter()

        /* initialising... */
        registerPresentersAndObservers()
        // Runs after the display-state collector is registered, so a screen request made here
        // reaches displayLoginScreen or displayAppContentScreen.
        handleSavedInstanceState(savedInstanceState)
        startSessionInvalidObserver()
        // Any root or signature warning dialog is shown before the login state collector starts.
        checkDeviceRequirements()
        startLoginStateObserver()
        registerDynamicConfigurationObserver()
        registerActivityLifecycleCallbacks()
        registerBackStackListener(childFragmentManager)

        return binding.root
    }

    /**
     * Collects activity states from the application object so the view model can refresh on resume
     * and pause; nothing is registered if the application context is of another type.
     */
    private fun registerActivityLifecycleCallbacks() {
        val application = context?.applicationContext
        if (application !is BentleyApplication) {
            L.logError { appNotFoundMessage() }
            return
        }

        // This collector runs in the view lifecycle scope, so it ends when the view is destroyed
        // and starts again when the view is created.
        viewLifecycleOwner.lifecycleScope.launch {
            application.activityStates.collect { state ->
                handleActivityLifecycleState(state)
            }
        }
    }

    /**
     * Resumed triggers refreshAppAndCms, paused triggers refreshAppOnly; both are skipped unless
     * the fragment is hosted by MainActivity. Any other state goes to the else branch.
     */
    private fun handleActivityLifecycleState(state: BentleyApplicationActivityLifecycleState) {
        when (state) {
            is BentleyApplicationActivityLifecycleState.OnActivityResumed -> {
                if (getMainActivity() != null) {
                    viewModel.refreshAppAndCms()
                }
            }

            is BentleyApplicationActivityLifecycleState.OnActivityPaused -> {
                if (getMainActivity() != null) {
                    viewModel.refreshAppOnly()
                }
            }

            else -> L.logError { activityCallbackErrorMessage() }
        }
    }

    /**
     * Returns null when detached or hosted by another activity type, which callers use as a guard.
     */
    private fun getMainActivity(): MainActivity? = activity as? MainActivity

    /**
     * Setup the banner presenter
     */
    private fun setupBannerPresenter() {
        binding.banner.setup(this, uiPresenting)
    }


    /**
     * Initializes the UI presenter
     */
    private fun initUiPresenter() {
        // Without a MainActivity host the presenter is left unassigned.
        val activity = getMainActivity() ?: return
        uiPresenting =
            UIPresenter(
                activity,
                binding.root,
                childFragmentManager,
                R.id.root_content_container,
                R.id.K1,
                binding.banner,
            )
    }

    private fun registerPresentersAndObservers() {
        /* foreground notification presenter */
        NotificationPresenter.registerForegroundPresenting(
            lifecycleOwner = this,
            bannerPresenting = uiPresenting,
        )

        /* app navigation receiver */
        val navigationReceiver =
            object : EventReceiver {
                // Returning false leaves events that are not navigation events, or whose target is
                // not a RootTarget, for other receivers. Every root-target event returns true,
                // even when discarded.
                override suspend fun receiveEvent(event: Event): Boolean {
                    if (event !is AppNavigationEvent) return false
                    val target = event.target
                    if (target !is RootTarget) return false

                    // Navigation touches fragments, so it runs on the main thread, and only if the
                    // fragment is still added; otherwise the result is Discarded with a reason.
                    val result =
                        withContext(Dispatchers.Main) {
                            // Ensure fragment is attached before navigating
                            if (!isAdded) return@withContext AppNavigationEventResult.Discarded("Fragment is not added")
                            navigateToTarget(target)
                        }

                    when (result) {
                        AppNavigationEventResult.Consumed -> {
                            // Dispatch the follow-up event of the consumed event
                            event.followUpEvent?.let { handleEvent(it) }
                        }

                        is AppNavigationEventResult.Next -> {
                            // A Next result keeps the original follow-up. For example, LoggedIn
                            // with a current account yields Next(event.next), which is
                            // re-dispatched as a new event targeting event.next with the same
                            // followUpEvent.
                            val nextEvent =
                                AppNavigationEvent(
                                    target = result.nextEvent,
                                    followUpEvent = event.followUpEvent,
                                )
                            handleEvent(nextEvent)
                        }

                        is AppNavigationEventResult.Discarded -> {
                            L.logWarn {
                                "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                            }
                        }
                    }

                    return true
                }
            }
        // The receiver is bound to the view lifecycle, so navigation is handled only while the
        // view exists.
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, navigationReceiver)

        registerRootViewModelObserver()
    }

    /**
     * Handles the pending intent. For VIEW and SEND actions,
     * emits a pending intent event.
     *
     * @param pendingIntent The pending intent to be handled.
     */
    fun handlePendingIntent(pendingIntent: Intent) {
        // A null action also fails both comparisons and is dropped.
        if (pendingIntent.action != Intent.ACTION_VIEW &&
            pendingIntent.action != Intent.ACTION_SEND
        ) {
            return
        }

        // The intent is wrapped and placed on the shared queue rather than handled directly.
        AppEventQueues.performEvent(PendingIntentEvent(pendingIntent))
    }

    override fun onResume() {
        super.onResume()

        // The presenter's fragments are cleared on every resume, before the background refresh is
        // started.
        uiPresenting.executePendingTransactions()

        AppRefresh.startBackgroundRefresh()
    }

    override fun onStart() {
        super.onStart()
        // Paired with detachDelegate in onStop, so progress is only drawn through this presenter
        // while the fragment is started.
        ProgressManager.attachDelegate(delegate = uiPresenting)
    }

    override fun onStop() {
        super.onStop()
        // Unregister the UI presenter from ProgressManager
        ProgressManager.detachDelegate(uiPresenting)
    }

    /**
     * Check the device configuration for security issues
     */
    private fun checkDeviceRequirements() {
        // A rooted device gets a non-cancelable dialog and skips the signature check.
        if (isDeviceRooted) {
            showAlertDialog(
                title = formatString(R.string.root_detection_title),
                message = formatString(R.string.root_detection_message),
            )
        } else {
            // Version production will not contain the check of app signature
            if (!BentleyApplication.isProduction() || BentleyApplication.isDebugBuild()) {
                if (!isAppSignatureValid(getApplicationContext())) {
                    showAlertDialog(
                        title = formatString(R.string.app_signature_invalid_title),
                        message = formatString(R.string.app_signature_invalid_message),
                    )
                }
            }
        }
    }

    /**
     * Start observing the session changes
     */
    private fun startSessionInvalidObserver() {
        sessionInvalidJob =
            viewLifecycleOwner.lifecycleScope.launch {
                // Each emitted reason starts a new check; the reason itself is not passed on.
                SessionInvalidator.observeReasons().collect { reasonFlow ->
                    L.logDebug { "RootFragment, collectReasonState(), reasonFlow: $reasonFlow" }
                    observeSessionInvalidated()
                }
            }
    }

    /**
     * start observing states on the login state flow
     */
    private fun startLoginStateObserver() {
        loginStateJob =
            viewLifecycleOwner.lifecycleScope.launch {
                // Logging in and logging out only set progress text; logging out first removes all
                // child fragments. Logged in and login failed both end by calling hide(true), and
                // logged out shows the login screen before hiding.
                LoginManager.sharedLoginStateFlow.collect { loginState ->
                    L.logDebug { "RootFragment, handleLoginState(), loginStateFlow: $loginState" }
                    when (loginState) {
                        LoginState.UserLoggingIn -> {
                            L.logDebug { "userLoggingIn()" }
                            setProgressText(formatString(R.string.progress_logging_in))
                        }

                        LoginState.UserLoggingOut -> {
                            uiPresenting.removeAllFragments()
                            // At once: a login screen removed here must not count as still shown
                            // when this logout's UserLoggedOut asks for it again.
                            childFragmentManager.executePendingTransactions()
                            L.logDebug { "userLoggingOut()" }
                            setProgressText(formatString(R.string.progress_logging_out))
                        }

                        LoginState.UserLoggedIn -> {
                            L.logDebug { "UserLoggedIn()" }
                            onUserAccountReady()
                        }

                        LoginState.UserLoginFailed -> {
                            L.logDebug { "userLoginFailed()" }
                            hide(true)
                        }

                        LoginState.UserLoggedOut -> {
                            L.logDebug { "userLoggedOut()" }
                            displayLoginScreen()
                            hide(true)
                        }
                    }
                }
            }
    }

    /**
     * Only on a fresh start (null bundle) is a screen requested from rootContent. On recreation
     * the child fragment manager restores the previous screens, and MainActivity is not notified
     * here.
     */
    private fun handleSavedInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // runBlocking makes the view model calls finish before onCreateView continues.
            runBlocking {
                when (viewModel.contentState) {
                    RootViewModel.Content.LoggedIn -> {
                        viewModel.showAppContentScreen()
                    }

                    is RootViewModel.Content.Login -> {
                        viewModel.showLoginScreen()
                    }
                }
            }
            notifyMainActivity()
        }
    }

    /**
     * Create the loggedInFragment
     */
    private fun createLoggedInFragment(): AppViewModelFragment<*>? =
        viewModel.currentUserAccountViewModel?.let { LoggedInFragment.create(it) }

    /**
     * Display the user app content screen
     */
    private fun displayAppContentScreen() {
        // Reuses the cached logged-in fragment, or creates and caches one; if neither works, the
        // error branch at the end runs instead.
        val fragment = loggedInFragment ?: createLoggedInFragment()?.also { loggedInFragment = it }
        fragment?.let {
            fragment.also {
                uiPresenting.addAppFragment(it)
                notifyMainActivity()
                // Dropping the login fragment makes the next displayLoginScreen create a fresh
                // one.
                loginFragment = null
            }
        } ?: L.logError { loggedInMissingMessage() }
    }

    /**
     * Display the forcedUpdate content screen
     */
    private fun displayForcedUpdateScreen() {
        L.logDebug { forcedUpdateMessage() }
        // Show a bottom sheet
        showBottomSheet(ForcedUpdateInformationFragment.newInstance())
    }

    /**
     * Display the maintenance content screen
     */
    private fun displayMaintenanceScreen(maintenanceScreenType: MaintenanceScreenType) {
        L.logDebug { maintenanceMessage(maintenanceScreenType) }

        // Each maintenance type is shown as its own bottom sheet.
        when (maintenanceScreenType) {
            MaintenanceScreenType.PRE_INFORMATION ->
                showBottomSheet(PreMaintenanceFragment.newInstance())

            MaintenanceScreenType.MAINTENANCE_MODE ->
                showBottomSheet(
                    MaintenanceFragment.newInstance(),
                )
        }
    }

    /**
     * How to handle the display of Login screen
     */
    private fun displayLoginScreen() {
        // Reuses the cached login fragment or creates one and caches it.
        val fragment =
            loginFragment ?: LoginFragment
                .create()
                .also { loginFragment = it }

        uiPresenting.addBaseFragment(fragment)
        notifyMainActivity()
        // Clearing the logged-in cache forces the next displayAppContentScreen to build it again
        // from the current user account view model.
        loggedInFragment = null
    }

    /**
     * how to handle the user account is ready
     */
    private fun onUserAccountReady() {
        L.logDebug { userAccountReadyMessage() }
        // Shortcuts are refreshed before the content screen is shown, and hide(true) runs last.
        viewModel.refreshShortcuts()
        displayAppContentScreen()
        hide(true)
    }

    private fun notifyMainActivity() {
        val mainActivity = getMainActivity()
        // Called whenever the login or content screen is added, so MainActivity can release its
        // background image; it does nothing without a MainActivity host.
        mainActivity?.releaseBackgroundImage()
    }

    /**
     * Pops one child back-stack entry if any exists; false tells the caller nothing was handled
     * here.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            popBackStack()
            return true
        }
        return false
    }

    inner class RootShowGemFragmentListener : AppActivity.OnShowGemFragmentListener {
        override fun showGemFragment() {
            uiPresenting.presentFragmentModally(GemFragment.newInstance())
        }
    }

    /**
     * Respond to the navigation event
     */
    private fun navigateToTarget(event: RootTarget): AppNavigationEventResult =
        when (event) {
            is LoggedIn -> {
                // Only a logged-in account lets the event move on to its next target; otherwise a
                // dialog explains why and the event is discarded.
                if (LoginManager.currentUserAccount != null) {
                    AppNavigationEventResult.create(event.next)
                } else {
                    // Show dialog instead of navigating
                    val dialog =
                        AlertDialogViewModel(
                            title =
                                formatString(
                                    R.string.logged_out_dialog_title,
                                ),
                            message =
                                formatString(
                                    R.string.logged_out_dialog_message,
                                ),
                            negativeButtonTitle =
                                formatString(
                                    R.string.logged_out_dialog_action,
                                ),
                        )
                    uiPresenting.showDialog(dialog)
                    AppNavigationEventResult.Discarded("Got LoggedIn event while being logged out")
                }
            }
        }

    /**
     * Logs out with the session expired reason unless maintenance is active
     */
    private fun observeSessionInvalidated(): Job =
        launch {
            // Reads the configuration's current value once instead of collecting. When the
            // configuration or its maintenance mode is null, maintenance counts as inactive.
            val maintenanceMode = CMSManager.observeConfiguration().value?.maintenanceMode
            maintenanceMode.let { active ->
                if (!active.isMaintenanceActive()) {
                    // The session-expired dialog is only shown from onFinish, so it appears after
                    // logout completes; its cancel action dismisses it. onFinish runs on a worker
                    // thread: the dialog is posted to the main thread behind the logout's
                    // UserLoggedOut state, so the login screen's replace comes first and the
                    // dialog shows over it.
                    LoginManager.logout(
                        reason = LoginManager.LogoutReason.SessionExpired,
                        logoutFinishedCallback = { runOnUiThread {
                            L.logDebug { "logoutFinished(): Showing session expired dialog." }
                            hide(true)
                            showDialog(
                                    AlertDialogViewModel(
                                        title =
                                            formatString(
                                                R.string.session_expired_title,
                                            ),
                                        message =
                                            formatString(
                                                R.string.session_expired_message,
                                            ),
                                        positiveButtonTitle =
                                            formatString(
                                                R.string.session_expired_action,
                                            ),
                                        negativeButtonOnClickListener = {
                                            dismissDialog()
                                        },
                                    ),
                            )
                        } },
                    )
                }
            }
        }

    /**
     * Shows an alert dialog.
     */
    private fun showAlertDialog(
        title: String,
        message: String,
    ) {
        // Used for the root and signature warnings; isCancelable = false keeps the dialog up until
        // an action is taken.
        showDialog(
                AlertDialogViewModel(
                    title = title,
                    message = message,
                    isDismissible = false,
                ),
        )
    }

    /**
     *  Register the observer of the rootViewModel
     */
    private fun registerRootViewModelObserver() {
        // Collected on Main.immediate so a state emitted from the main thread is handled without
        // waiting for a later dispatch.
        rootViewModelJob =
            lifecycleScope.launch(context = Dispatchers.Main.immediate) {
                viewModel.sharedDisplayRootStates.collect { displayRootState ->
                    L.logDebug { "RootFragment, collectDisplayRootState(), displayRootStateFlow: $displayRootState" }
                    // Each display state maps to one display function; maintenance states carry
                    // the sheet type to show.
                    when (displayRootState) {
                        is RootViewModel.DisplayRootState.DisplayLoginScreen -> {
                            displayLoginScreen()
                        }

                        is RootViewModel.DisplayRootState.DisplayMaintenanceScreen -> {
                            val maintenanceScreenType = displayRootState.maintenanceScreenType
                            displayMaintenanceScreen(maintenanceScreenType = maintenanceScreenType)
                        }

                        is RootViewModel.DisplayRootState.DisplayAppContentScreen -> {
                            displayAppContentScreen()
                        }

                        is RootViewModel.DisplayRootState.DisplayForcedUpdateScreen -> {
                            displayForcedUpdateScreen()
                        }
                    }
                }
            }
    }

    /**
     * Register the dynamic config observer
     */
    private fun registerDynamicConfigurationObserver() {
        dynamicConfigJob =
            lifecycleScope.launch(context = Dispatchers.Main.immediate) {
                // Each configuration emission is checked in order. The pre-information and
                // active-maintenance checks can each request a maintenance sheet when no
                // MaintenanceFragment is showing. A MaintenanceFragment is removed once
                // maintenance is no longer active. The forced-update checks then run the same way.
                // The extension functions are called on possibly null values, so a null
                // configuration still reaches them.
                CMSManager.observeConfiguration().collect { appConfigurationData ->

                    // Maintenance Screen Type - Pre-Maintenance Status
                    if (appConfigurationData?.maintenanceMode.shouldShowPreInformation() &&
                        !isFragmentShowing(
                            MaintenanceFragment::class.java,
                        )
                    ) {
                        viewModel.showMaintenanceScreen(
                            maintenanceScreenType = MaintenanceScreenType.PRE_INFORMATION,
                        )
                    }

                    // Maintenance Screen Type - In Maintenance Status
                    if (appConfigurationData?.maintenanceMode.isMaintenanceActive() &&
                        !isFragmentShowing(
                            MaintenanceFragment::class.java,
                        )
                    ) {
                        viewModel.showMaintenanceScreen(
                            maintenanceScreenType = MaintenanceScreenType.MAINTENANCE_MODE,
                        )
                    }

                    // Dismiss the maintenance info pop if active is false
                    if (!appConfigurationData?.maintenanceMode.isMaintenanceActive() &&
                        isFragmentShowing(MaintenanceFragment::class.java)
                    ) {
                        removeFragmentByClass(MaintenanceFragment::class.java)
                    }

                    // App Update Required Screen
                    if (appConfigurationData?.forcedAppVersion.isForcedUpdateRequired() &&
                        !isFragmentShowing(
                            ForcedUpdateInformationFragment::class.java,
                        )
                    ) {
                        // Log out, then show the forced update screen
                        LoginManager.logout(reason = LoginManager.LogoutReason.BackendConfigurationChanged) {
                            viewModel.showForcedUpdateScreen()
                        }
                    }

                    // Dismiss the forced update if active is false
                    if (!appConfigurationData?.forcedAppVersion.isForcedUpdateRequired() &&
                        isFragmentShowing(ForcedUpdateInformationFragment::class.java)
                    ) {
                        removeFragmentByClass(ForcedUpdateInformationFragment::class.java)
                    }
                }
            }
    }

    /*
    * Strings
    */
    private fun loggedInMissingMessage() =
        "displayAppContentScreen(): " +
            "The loggedInFragment is null - this should never happen here!"

    private fun forcedUpdateMessage() = "displayForcedUpdateScreen()"

    private fun maintenanceMessage(type: MaintenanceScreenType) = "displayMaintenanceScreen(): $type"

    /**
     * Used when the application context is not the expected application type.
     */
    private fun appNotFoundMessage() = "RootFragment: Cannot register activity callback, because application was not found!"

    /**
     * Used by the else branch of handleActivityLifecycleState.
     */
    private fun activityCallbackErrorMessage() =
        "RootFragment: " + "Cannot register activity callback, because application was not found!"

    private fun userAccountReadyMessage() = "userAccountReady()"
}
