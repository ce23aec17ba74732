/*
 * Runs searches for one category through its provider and publishes the outcome as observable
 * state. search records the query, then in a coroutine raises loading, awaits the provider, and
 * stores either a Success holding view-model entries or a Failure holding the provider's error. A
 * skipped search leaves the previous stored value in place. results and error are both derived
 * from that single stored value. onCreate restarts the provider and attaches the emitter and
 * permission triggers, and onDestroy stops the provider and detaches them.
 */
package uk.co.obtenix.mybentley.navigation.search.ui.viewmodel

import android.graphics.drawable.Drawable

import androidx.lifecycle.LifecycleOwner

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.onChange

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.common.signal.fromCallback
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.provider.AndroidSearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.SearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.SearchQuery
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResult
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResultViewModel
import uk.co.obtenix.mybentley.navigation.search.provider.toViewModel
import uk.co.obtenix.mybentley.util.permissions.createPermissionBindable

class SearchCategoryViewModel(
    val category: SearchCategory,
    val navigationContext: NavigationContext,
    private val searchProvider: SearchProvider,
    val sectionTitle: String? = null,
    val noResultText: String,
    val noResultHints: String? = null,
    val providerIcon: Drawable? = null,
) : AndroidViewModel(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failing search coroutine from cancelling the scope's other
     * searches.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    val loading = mutableBindableOf(false)

    fun cancelSearch() {
        searchProvider.cancelJob()
    }

    fun isProviderAvailable() = searchProvider.isAvailable()

    val searchResult = mutableBindableOf<Any?>(null)
    val results = computedBindable(arrayOf(searchResult)) {
        (searchResult.value as? Success<*, *>)?.result as List<SearchResultViewModel>?
    }
    private val error = computedBindable(arrayOf(searchResult)) {
        (searchResult.value as? Failure<*, *>)?.error as SDKError?
    }

    /**
     * Starts as a query built from null, so a repeat before any real search replays that empty
     * query.
     */
    private var lastQuery = SearchQuery(null)

    fun repeatLastSearch() {
        val query = lastQuery
        L.logDebug {
            "repeatLastSearch() called with query $query"
        }
        search(query, true)
    }

    // Both repeat the last search: on a provider signal and on a permission change.
    private val repeatSignal = fromCallback {
        repeatLastSearch()
    }

    private val permissionListener: () -> Unit = {
        repeatLastSearch()
    }

    /**
     * Null unless the provider is an AndroidSearchProvider with a non-null permission. In that
     * case no permission listener is ever attached or removed.
     */
    private val permission = (searchProvider as? AndroidSearchProvider)
        ?.permission
        ?.let { createPermissionBindable(it) }

    fun search(
        searchQuery: SearchQuery,
        force: Boolean
    ) {
        // Returns before lastQuery is updated, so a later repeat replays the previous query rather
        // than this one.
        if (!isProviderAvailable()) {
            L.logDebug {
                "search: SearchCategory $category is not available"
            }
            return
        }

        lastQuery = searchQuery

        // Each call launches its own coroutine, and every finished coroutine writes searchResult,
        // so among overlapping searches the last one to complete wins.
        launch {
            loading.value = true
            when (val providerResult = searchProvider.search(searchQuery, force)) {
                is SearchResult.Skipped -> {
                }
                is SearchResult.Fail -> {
                    searchResult.value = Failure<List<SearchResultViewModel>, SDKError>(providerResult.error)
                }
                is SearchResult.Success -> {
                    searchResult.value = Success<List<SearchResultViewModel>, SDKError>(
                        providerResult.entries.map { entry ->
                            toViewModel(entry, navigationContext)
                        }
                    )
                }
            }
            // loading stays true only while the provider reports it is still running. A null
            // isRunning counts as not running.
            loading.value = searchProvider.isRunning() == true
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        searchProvider.restart()
        searchProvider.resultEmitter.subscribe(repeatSignal)
        permission?.let { onChange(it, permissionListener) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The provider is stopped before its emitter subscription is dropped, the reverse of
        // onCreate's restart-then-subscribe order.
        searchProvider.stop()
        searchProvider.resultEmitter.unsubscribe(repeatSignal)
        permission?.removeObserver(permissionListener)
        job.cancelChildren()
        super.onDestroy(owner)
    }
}
