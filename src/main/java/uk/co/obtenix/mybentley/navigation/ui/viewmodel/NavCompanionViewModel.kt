/*
 * Ties the map, search bar and search screen together through a single mode state. onCreate starts
 * collecting the search bar's refresh events on the main thread, and a true event builds a new map
 * search view model and switches to Search mode. When that search closes it emits into
 * searchRequests. A caller running collectMode turns each emission into setMode with whatever mode
 * its provider returns. Every mode change first resets the map view model. onDestroy cancels the
 * event collection.
 */
package uk.co.obtenix.mybentley.navigation.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope

import de.ixmevex.bindables.ValueBindable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.map.domain.MapViewViewModelFactory
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.POIViewModelFactory
import uk.co.obtenix.mybentley.navigation.search.SearchViewModelFactory
import uk.co.obtenix.mybentley.navigation.search.searchbar.ui.SearchBarViewModel
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.MapSearchViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel.Permission
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class NavCompanionViewModel(val navigationContext: NavigationContext, vehicles: ValueBindable<List<VehicleViewModel>>) : AndroidViewModel(), CoroutineScope {

    /**
     * The job is a supervisor, so a failing child does not cancel its siblings. It is also
     * parented to the worker job, so cancelling that job cancels this scope too.
     */
    private val supervisorJob: CompletableJob = SupervisorJob(parent = WorkerHandler.job)
    override val coroutineContext: CoroutineContext
        get() = supervisorJob + Dispatchers.Default

    private val _mapViewViewModel = MapViewViewModelFactory.createViewModel(navigationContext)
    val mapViewViewModel: MapViewViewModel
        get() = _mapViewViewModel

    // Permissions
    val permissionsViewModel = PermissionsViewModel(Permission.CONTACTS,Permission.CALENDAR, Permission.LOCATION)

    // View Models
    private val poiViewModelFactory = POIViewModelFactory(navigationContext, vehicles)

    // Search
    private val searchViewModelFactory = SearchViewModelFactory(navigationContext)

    sealed class Mode() {
        data object Default: Mode()
        data class Search(val mapSearchViewModel: MapSearchViewModel): Mode()
    }

    private val modeState = MutableStateFlow<Mode>(Mode.Default)
    val mode = modeState.asStateFlow()
    /**
     * The reset runs before the new value is published, so collectors of mode always see an
     * already-reset map.
     */
    private fun setMode(mode: Mode) {
        mapViewViewModel.reset()
        modeState.value = mode
    }

    /**
     * With replay 1, a collectMode started after a close still receives the latest request.
     */
    private val searchRequests = MutableSharedFlow<Unit>(replay = 1)
    /**
     * This never returns on its own and ends only when the calling coroutine is cancelled.
     */
    suspend fun collectMode(modeProvider: () -> Mode) {
        searchRequests.collect {
            setMode(modeProvider())
        }
    }

    /**
     * Each call builds a fresh search view model. Its close listener runs in viewModelScope, so a
     * close is still reported while this view model lives.
     */
    private fun openSearch() {
        searchViewModelFactory.createMapSearchViewModel(mapViewViewModel).apply {
            collectCloseSearch(viewModelScope) {
                emitSearchRequest()
            }
        }.also {
            setMode(Mode.Search(it))
        }
    }

    suspend fun emitSearchRequest() {
        searchRequests.emit(Unit)
    }

    val searchBarViewModel = SearchBarViewModel(mapViewViewModel, navigationContext, poiViewModelFactory)

    private var collectJob: Job? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // This scope is not tied to the view model, so collectJob is its only handle and onDestroy
        // must cancel it.
        collectJob = CoroutineScope(Dispatchers.Main).launch {
            searchBarViewModel.refreshEvents.collect {
                L.logDebug { "NavCompanionViewModel, viewAttached(), openSearchStateFlow: $it" }

                // open a new search when requested
                if (it) {
                    openSearch()
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        collectJob?.cancel()
        super.onDestroy(owner)
    }
}
