/*
 * Runs searches one at a time on a background scope and turns every outcome into a SearchResult.
 * search() holds a mutex for the whole call, so queries are serialised. It drops repeats and
 * term-less queries, waits for any job made by start(), then runs the subclass's performSearch in
 * an async child. currentJob and lastQuery are shared state guarded only by that mutex.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.errorhandling.SearchPOIError

/**
 * Base implementation of the search provider to perform queries.
 * Handles the basics in state and performing queries with all it's hidden threading.
 */
abstract class SearchProvider : CoroutineScope {
    /**
     * As a supervisor, a failing search does not cancel its siblings; as a child of
     * WorkerHandler.job, it is cancelled whenever that job is.
     */
    private val supervisorJob = SupervisorJob(WorkerHandler.job)
    private val context = supervisorJob + Dispatchers.Default

    private val searchLock = Mutex()
    // Replacing the current job cancels the previous one
    private var currentJob: Job? = null
        set(value) {
            // The old job is cancelled before it is replaced, so assigning null or a new deferred
            // stops any search still tracked.
            field?.cancel()
            field = value
        }
    private var ready = false
    private var lastQuery: SearchQuery? = null
    private var runningJob: Job? = null
    private val noResults = emptyList<SearchResult.Entry>()

    val resultEmitter = SignalEmitter()

    override val coroutineContext: CoroutineContext get() = context

    open fun isReady() = ready

    /**
     * Null until a search has stored a job.
     */
    fun isRunning() = currentJob?.isActive

    abstract fun isAvailable(): Boolean


    /**
     * Performs a search with the given [SearchQuery].
     *
     * This method will set a mutex to prevent concurrency issues.
     *
     * The search will be skipped if [lastQuery] equals the input [query] and [forceSearch] is false.
     *
     * If the provider is not ready and [query.searchTerm] is null or blank, an empty [SearchResult.Success] is returned.
     *
     * This will set a current running job to cancel the search on concurrency.
     *
     * If something goes wrong, the result will become a [SearchResult.Fail].
     *
     * @param query The [SearchQuery] used to search for.
     * @param forceSearch Forces the search for the same query again if true.
     */
    suspend fun search(
        query: SearchQuery,
        forceSearch: Boolean = false
    ): SearchResult = searchLock.withLock {
            // SearchQuery is a data class, so equal means every field matches; lastQuery is never
            // cleared, so only forceSearch repeats the last query.
            if (!forceSearch && lastQuery == query) {
                L.logDebug { "search: Query ($query) is skipped, because it is equal to the running query" }
                return@withLock SearchResult.Skipped(query)
            }
            // Clearing currentJob cancels any tracked search before the shared empty list is
            // returned.
            if (!isReady() && query.searchTerm.isNullOrBlank()) {
                currentJob = null
                L.logDebug { "search: Query ($query) is skipped, because the provider cannot deliver results without searchTerm" }
                return@withLock SearchResult.Success(query, noResults)
            }

            lastQuery = query
            withContext(coroutineContext) {
                // Waits for the job made by start(), if any, while still holding the lock, so no
                // search runs before it finishes.
                runningJob?.join()
                val deferred = async {
                    try {
                        performSearch(query)
                    } catch (exception: Exception) {
                        L.logDebug(exception) { "search: Error occurred while performSearch query = $query" }
                        // Cancellations and interruptions become Skipped rather than Fail, so
                        // callers can tell a superseded search from a failed one.
                        when (exception) {
                            is CancellationException -> SearchResult.Skipped(query)
                            is InterruptedException -> SearchResult.Skipped(query)
                            is InterruptedIOException -> SearchResult.Skipped(query)
                            else -> SearchResult.Fail(query, SearchPOIError.ExceptionOccured(exception))
                        }
                    }
                }
                // Storing the deferred makes isRunning report this search and lets a later
                // assignment cancel it.
                currentJob = deferred
                deferred.await()
            }
        }

    /**
     * Abstract suspended function.
     *
     * @return Returns the results, otherwise exceptions or cancellations should be thrown
     */
    abstract suspend fun performSearch(query: SearchQuery): SearchResult

    fun start() {
        runningJob = createJob()
    }

    open fun createJob(): Job? = null

    open fun stop() {
        cancelJob()
    }

    open fun restart() {
        start()
    }

    open fun cancelJob() {
        // Cancels every search coroutine started in this scope, leaving the supervisor job active.
        coroutineContext.cancelChildren()
        runningJob = null
    }
}
