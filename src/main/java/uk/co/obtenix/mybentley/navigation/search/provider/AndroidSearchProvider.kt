/*
 * Serves searches from an Android content URI, but only while a runtime permission is granted.
 * When the permission arrives, the provider starts its search job. While active, it watches the
 * content URI, and any change restarts the job and invalidates results already emitted. Without
 * the permission, searches return Skipped and no job is created.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

import kotlin.coroutines.resume

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

abstract class AndroidSearchProvider(
    val permission: String,
    val navigationContext: NavigationContext
) : SearchProvider() {

    abstract fun getContentUri(): Uri
    abstract suspend fun search(query: SearchQuery): SearchResult
    abstract fun launchSearch(): Job

    private val contentResolver: ContentResolver
        get() = navigationContext.context.contentResolver

    /**
     * Change callbacks are delivered on the main looper's thread.
     */
    private val contentObserver = object : ContentObserver(Handler(navigationContext.context.mainLooper)) {
        override fun onChange(selfChange: Boolean) {
            L.logDebug { "onChange() called with: selfChange = [$selfChange]" }
            // Restarts the search against the changed content, then drops stale emitted results.
            this@AndroidSearchProvider.start()
            resultEmitter.propagate()
        }
    }

    private fun hasPermission(): Boolean {
        return PermissionManager.isPermissionGranted(permission)
    }

    override fun restart() {
        super.restart()
        launch {
            awaitPermission(PermissionManager, permission)
            // Registration waits for the grant; true also reports changes to URIs below the
            // content URI.
            contentResolver.registerContentObserver(getContentUri(), true, contentObserver)
        }
    }

    override fun stop() {
        // NonCancellable lets unregistering finish even if the scope is being cancelled.
        launch(NonCancellable) {
            contentResolver.unregisterContentObserver(contentObserver)
        }
        super.stop()
    }

    private var awaitJob: Job? = null

    init {
        // Only when the permission is missing at construction does a coroutine wait and start the
        // job later.
        if (!hasPermission()) {
            launch {
                awaitPermission(PermissionManager, permission)
                start()
            }
        }
    }

    // Suspends until the given permission has been granted.
    private suspend fun awaitPermission(permissionManager: PermissionManager, permission: String) {
        if (!permissionManager.isPermissionGranted(permission)) {
            // A child coroutine collects permission updates, then stops itself and resumes this
            // wait once the grant shows up.
            suspendCancellableCoroutine { continuation ->
                val collectJob = launch {
                    permissionManager.permissionUpdates().collect { state ->
                        L.logDebug { "SearchProvider, permissionUpdateStateFlow: $state" }
                        if (permissionManager.isPermissionGranted(permission)) {
                            this@launch.coroutineContext[Job]?.cancel()
                            continuation.resume(Unit)
                        }
                    }
                }

                // Cancelling the waiting caller also stops the collector.
                awaitJob = collectJob
                continuation.invokeOnCancellation {
                    collectJob.cancel()
                }
            }
        }
    }

    override suspend fun performSearch(query: SearchQuery): SearchResult {
        // Checked on every search because a grant can be revoked later.
        return if (hasPermission()) {
            search(query)
        } else {
            SearchResult.Skipped(query)
        }
    }

    override fun createJob(): Job? {
        if (hasPermission()) {
            return launchSearch()
        }

        // Null means no job runs; the wait started in init starts one after a grant.
        return null
    }
}
