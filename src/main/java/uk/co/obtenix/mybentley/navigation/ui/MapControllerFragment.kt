/*
 * Hosts a map child fragment and swaps the search container between a search bar and a full search
 * screen, following the view model's mode flow. ensureFragments adds the map and starts mode
 * collection once per view, and removeFragments undoes both so it can run again. onViewCreated
 * binds a receiver that handles last-mile navigation events by opening an external map app at the
 * destination. Each resume resolves contact and calendar addresses on the IO dispatcher, as
 * permissions allow. Each pause saves the map's centre and zoom into the map view model.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bentleyui.components.BannerGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bottomnavigation.ui.BottomNavigationFragmentCallbacks
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.CarFinder
import uk.co.obtenix.mybentley.common.domain.NavigationLastMile
import uk.co.obtenix.mybentley.common.domain.NavigationSearch
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.errorhandling.LastMileError
import uk.co.obtenix.mybentley.fragment.FragmentTagProvider
import uk.co.obtenix.mybentley.navigation.address.data.NavigationAddressResolverCoordinator
import uk.co.obtenix.mybentley.navigation.lastmile.data.LastMileEvent
import uk.co.obtenix.mybentley.navigation.map.di.MapFragmentFactory
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapPosition
import uk.co.obtenix.mybentley.navigation.search.searchbar.ui.SearchBarFragment
import uk.co.obtenix.mybentley.navigation.search.ui.MapSearchFragment
import uk.co.obtenix.mybentley.navigation.ui.viewmodel.NavCompanionViewModel
import uk.co.obtenix.mybentley.navigation.ui.viewmodel.NavCompanionViewModel.Mode
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.topBackStackFragment
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

/**
 * Abstract base; subclasses may override appBarTitle and inherit the map, search and
 * address-resolution wiring.
 */
abstract class MapControllerFragment : AppViewModelFragment<NavCompanionViewModel>(), BottomNavigationFragmentCallbacks {

    private var searchFragment: MapSearchFragment? = null
    private var searchBarFragment: SearchBarFragment? = null
    private var mapFragment: MapFragment<*, *, *>? = null
    /**
     * Guards ensureFragments so the map is added and collection started only once; onDestroyView
     * and removeFragments reset it.
     */
    private var mapAttached = false
    /**
     * Both jobs run on the fragment's lifecycleScope, not the view's, so removeFragments cancels
     * them explicitly.
     */
    private var modeCollectJob: Job? = null
    private var addressJob: Job? = null

    override val title: String = formatString(R.string.navigation_title)

    open val appBarTitle: String
        get() = formatString(R.string.navigation_app_bar_title)

    /**
     * Lets onSelected centre the map only after the first refresh.
     */
    private var firstResume = true

    /**
     * Backed by its own Job on Dispatchers.IO, so it is not tied to the fragment lifecycle.
     */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Reuses a SearchBarFragment already in the child manager, otherwise creates one, and hands it
     * the current map fragment.
     */
    private fun showSearchBar() {
        val viewModel = viewModel.searchBarViewModel
        searchBarFragment = getFragmentByClass(SearchBarFragment::class.java) as? SearchBarFragment
            ?: SearchBarFragment.newInstance(viewModel)
        searchBarFragment?.setMapFragment(mapFragment)
        val transaction = childFragmentManager.beginTransaction()
        val currentFragment = childFragmentManager.findFragmentById(R.id.navigation_second_frame)
        // Picks the transition from what the search container holds now: exit transitions when
        // leaving a MapSearchFragment, or the container fragment's own shared-element transition.
        when (currentFragment) {
            is MapSearchFragment -> {
                searchBarFragment?.addExitTransitions(
                    requireContext(),
                    currentFragment,
                    transaction
                )
            }

            is SharedElementTransitionFragment -> {
                currentFragment.applySharedElementTransition(requireContext(), transaction)
            }

            else -> {}
        }
        if (searchBarFragment != null) {
            transaction.replace(
                R.id.navigation_second_frame,
                searchBarFragment!!,
                FragmentTagProvider.getTagForClass(SearchBarFragment::class.java)
            )
        }
        transaction.commit()
    }

    /**
     * Always builds a new MapSearchFragment from the mode's own view model, so each Search mode
     * gets a fresh screen.
     */
    private fun showSearchFragment(mode: Mode.Search) {
        searchFragment = MapSearchFragment.newInstance(mode.mapSearchViewModel)
        searchFragment?.setMapFragment(mapFragment)
        val transaction = childFragmentManager.beginTransaction()

        // Enter transitions apply only when the search bar is currently added; otherwise the
        // search screen just replaces the container.
        if (searchBarFragment?.isAdded == true && searchFragment != null) {
            searchBarFragment?.addEnterTransitions(requireContext(), searchFragment!!, transaction)
        }
        if (searchFragment != null) {
            transaction.replace(
                R.id.navigation_second_frame,
                searchFragment!!,
                FragmentTagProvider.getTagForClass(MapSearchFragment::class.java)
            )
        }
        transaction.commit()
    }

    /**
     * Opens the destination in an external map app through a share chooser.
     */
    private fun onLastMileEvent(event: LastMileEvent) {
        val coordinate = event.destination
        // Example: a destination at 51.5, -0.12 gives "geo:0,0?q=51.5,-0.12".
        val geoLocation = Uri.parse("geo:0,0?q=${coordinate.latitude},${coordinate.longitude}")
        val mapIntent = Intent(Intent.ACTION_VIEW, geoLocation)
        // Needed because the chooser is started from the application context, not an activity.
        mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val context = ApplicationContextProvider.applicationContext
        // When no app can handle the geo URI, nothing is shown; only a failed start raises the
        // last-mile banner.
        if (mapIntent.resolveActivity(context.packageManager) != null) {
            try {
                startShareChooser(context, mapIntent)
            } catch (ex: ActivityNotFoundException) {
                presentSdkError(
                    localizedString(R.string.last_mile_sharing_failed),
                    LastMileError.SharingFailed(ex),
                    group = BannerGroup.LAST_MILE
                )
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the flag lets ensureFragments add a map and restart collection for the next
        // view.
        modeCollectJob?.cancel()
        addressJob?.cancel()
        mapAttached = false
        super.onDestroyView()
    }

    /**
     * The first job renders every emitted mode. The second passes collectMode a callback that pops
     * the back stack and returns Mode.Default.
     */
    private fun startModeCollection() {
        modeCollectJob = lifecycleScope.launch {
            viewModel.mode.collect { showMode(it) }
        }
        addressJob = lifecycleScope.launch {
            viewModel.collectMode { popBackStack(); Mode.Default }
        }
    }

    /**
     * The factory may return an existing map fragment from the child manager. Storing it lets the
     * search fragments and onPause reach it.
     */
    private fun addMapFragment() {
        val mapFragment = MapFragmentFactory.getOrCreateMapFragment(
            childFragmentManager,
            viewModel.mapViewViewModel
        )

        childFragmentManager.beginTransaction()
            .replace(
                R.id.navigation_first_frame,
                mapFragment,
                FragmentTagProvider.getTagForFragment(mapFragment)
            )
            .commit()

        this.mapFragment = mapFragment
    }

    /**
     * Cancels mode collection first, so no mode change re-adds a child during teardown. Each child
     * is removed in its own commit and its field nulled.
     */
    fun removeFragments() {
        modeCollectJob?.cancel()
        addressJob?.cancel()
        mapFragment?.let {
            childFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        mapFragment = null

        searchBarFragment?.let {
            childFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        searchBarFragment = null

        searchFragment?.let {
            childFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        searchFragment = null
        mapAttached = false
    }

    fun ensureFragments() {
        // Commits after the state is saved throw IllegalStateException, hence the isStateSaved
        // check.
        if (!mapAttached && isAdded && !isStateSaved) {
            mapAttached = true
            // The map must come first, because showMode passes mapFragment to the search children.
            addMapFragment()
            startModeCollection()
        }
    }

    /**
     * Runs an automatic refresh of the navigation context. In its completion block, and only the
     * first time, it centres the map if no search is open.
     */
    override fun onSelected() {
        viewModel.navigationContext.refreshable.refreshAsync(RefreshTrigger.Automatic) {
            if (firstResume) {
                firstResume = false
                if (viewModel.mode.value is Mode.Default) {
                    viewModel.mapViewViewModel.zoomToDefault()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // navigation
        val appNavigationReceiver = object : EventReceiver {
            override suspend fun receiveEvent(event: Event): Boolean {
                // Returns false for any event other than an AppNavigationEvent targeting
                // NavigationLastMile, NavigationSearch or CarFinder (the app shortcuts).
                if (event !is AppNavigationEvent) {
                    return false
                }
                val target = event.target
                if (target !is NavigationLastMile && target !is NavigationSearch && target !is CarFinder) {
                    return false
                }
                // Switches to the main thread because it touches the child fragment manager and
                // the view model. It is discarded when the fragment is detached.
                val result: AppNavigationEventResult = withContext(Dispatchers.Main) {
                    if (!isAdded) {
                        AppNavigationEventResult.Discarded("Fragment is not added")
                    } else {
                        // if we are in search mode, dismiss it
                        val topFragment = childFragmentManager.topBackStackFragment

                        if (topFragment !is SearchBarFragment) {
                            viewModel.emitSearchRequest()
                        }

                        when (target) {
                            // The search shortcut opens the search as a tap on the search bar does.
                            is NavigationSearch -> viewModel.searchBarViewModel.requestRefresh()
                            is CarFinder -> viewModel.searchBarViewModel.refreshAndShowVehicles(this@MapControllerFragment)
                            else -> onLastMileEvent((target as NavigationLastMile).toLastMileEvent())
                        }
                        AppNavigationEventResult.Consumed
                    }
                }
                // Consumed enqueues the follow-up if there is one. Next re-enqueues the next event
                // carrying the original follow-up. Discarded only logs.
                when (result) {
                    AppNavigationEventResult.Consumed -> {
                        event.followUpEvent?.let { handleEvent(it) }
                    }

                    is AppNavigationEventResult.Next ->
                        handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))

                    is AppNavigationEventResult.Discarded ->
                        L.logWarn {
                            "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'"
                        }
                }
                // Reports the event as handled in every case, including when it was discarded.
                return true
            }
        }
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, appNavigationReceiver)
    }

    /**
     * Called for each mode the view model emits.
     */
    fun showMode(mode: Mode) {
        when(mode) {
            is Mode.Default -> showSearchBar()
            is Mode.Search -> showSearchFragment(mode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the view model observe this fragment's lifecycle; onDestroy removes it again.
        lifecycle.addObserver(viewModel)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so permissions granted while paused take effect.
        resolveAddresses()
    }

    override fun onPause() {
        super.onPause()

        val mapFragment = this.mapFragment
        val controller = mapFragment?.mapController
        val transformWrapper = controller?.transformWrapper

        // Every link in this chain may be null, for example before the map is added or after
        // removeFragments.
        val coordinate = transformWrapper?.center
        val zoom = transformWrapper?.zoomLevel

        // Saves only when both centre and zoom are known; otherwise the previously saved position
        // stays.
        if (transformWrapper != null && coordinate != null && zoom != null) {
            viewModel.mapViewViewModel.saveMapPosition(MapPosition(coordinate, zoom))
        }
    }

    /**
     * Does nothing when the fragment has no context. Everything runs on Dispatchers.IO.
     */
    private fun resolveAddresses() {
        context?.let { context ->
            launch(Dispatchers.IO) {
                // The DAO is initialised before any resolution or cleanup uses it.
                NavigationAddressResolverCoordinator.initDao(context)

                val hasContactsPermission = PermissionManager.isPermissionGranted(Manifest.permission.READ_CONTACTS)
                val hasAgendaPermission = PermissionManager.isPermissionGranted(Manifest.permission.READ_CALENDAR)

                // With both permissions the two resolutions run in parallel; with one, only that
                // one runs; with neither, resolution is skipped.
                when {
                    hasAgendaPermission && hasContactsPermission -> {
                        // Both permissions granted - run both in parallel
                        awaitAll(
                            async {
                                NavigationAddressResolverCoordinator.resolveContacts(
                                    context,
                                    viewModel.navigationContext.addressManager
                                )
                            },
                            async {
                                NavigationAddressResolverCoordinator.resolveCalendarEntries(
                                    context,
                                    viewModel.navigationContext.addressManager
                                )
                            }
                        )
                    }

                    !hasAgendaPermission && hasContactsPermission -> {
                        awaitAll(
                            async {
                                NavigationAddressResolverCoordinator.resolveContacts(
                                    context,
                                    viewModel.navigationContext.addressManager
                                )
                            }
                        )
                    }
                    hasAgendaPermission && !hasContactsPermission -> {
                        awaitAll(
                            async {
                                NavigationAddressResolverCoordinator.resolveCalendarEntries(
                                    context,
                                    viewModel.navigationContext.addressManager
                                )
                            }
                        )
                    }
                }
                // Runs in every permission case, and only after the awaited resolutions finish.
                NavigationAddressResolverCoordinator.deleteOldEntries()
            }
        }
    }
}
