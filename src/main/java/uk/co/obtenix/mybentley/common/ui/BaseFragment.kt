/*
 * Gives each fragment an id that survives recreation and uses it to save and restore registered
 * state through RetainingInstanceHolder, outside the saved-instance Bundle. On save, every
 * RestorableState writes into a fresh RetainingBundle that is stored under the id, and only the id
 * goes into the Bundle. In onCreate, initUuid recovers that id and restoreRetainedState replays
 * the stored bundle into the registered states. The fragment is also a coroutine scope that is
 * cancelled in onDestroy, and it asks the parent fragment or activity's UIPresenting for a status
 * bar colour once its view exists.
 */
package uk.co.obtenix.mybentley.common.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import uk.co.obtenix.mybentley.analytics.AnalyticsTrackableFragment
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.fragment.NavigationStackEntry
import uk.co.obtenix.mybentley.fragment.Restorable
import uk.co.obtenix.mybentley.fragment.RestorableState
import uk.co.obtenix.mybentley.fragment.RetainingBundle
import uk.co.obtenix.mybentley.fragment.RetainingInstanceHolder
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingChild
import java.util.UUID
import kotlin.coroutines.CoroutineContext

open class BaseFragment : Fragment(), Restorable, UIPresentingChild, NavigationStackEntry,
    AnalyticsTrackableFragment, CoroutineScope {

    companion object {
        private const val KEY_FRAGMENT_UUID = "KEY_FRAGMENT_UUID"
    }

    /**
     * Assigned only in onCreate, so reading coroutineContext before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coroutineJob: Job

    // Re-applies the system UI state whenever the debug preference changes
    val systemUiBindable =
        computedBindable(Preferences.Debug.screenshotModeToggle) {
            uiPresenting?.requestStatusBarColor()
            uiPresenting?.isDarkStatusBarRequired
        }

    /**
     * Only states registered before onCreate runs are restored there, because restoreRetainedState
     * reads this list at that moment.
     */
    private val restorableStates = mutableListOf<RestorableState>()

    open val title: String? = null

    /**
     * Set when the fragment is presented modally, so its toolbar offers cancel instead of back.
     */
    var isModal: Boolean = false

    override fun analyticsScreenName(): String? = title

    /**
     * Set by initUuid in onCreate; onSaveInstanceState and restoreRetainedState both depend on it
     * being assigned first.
     */
    private lateinit var uuid: String

    private var visible = false

    /**
     * Does nothing when no bundle is stored under this id, as happens on a first creation with a
     * freshly generated id.
     */
    fun restoreRetainedState() {
        RetainingInstanceHolder.getBundle(uuid)?.let { bundle ->
            restorableStates.forEach { it.restoreFrom(bundle) }
        }
    }

    override fun setActive(active: Boolean) {
        visible = active
    }

    open fun isActive(): Boolean = visible

    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Default

    override fun onCreate(savedInstanceState: Bundle?) {
        // The id must exist before the lookup in restoreRetainedState, so these two calls cannot
        // be swapped.
        initUuid(savedInstanceState)
        restoreRetainedState()
        // A SupervisorJob keeps one failing child coroutine from cancelling its siblings.
        coroutineJob = SupervisorJob()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in this scope, so their work does not outlive the
        // fragment.
        coroutineJob.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This id is all the real Bundle carries; the state itself goes to
        // RetainingInstanceHolder.
        outState.putString(KEY_FRAGMENT_UUID, uuid)

        val bundle = RetainingBundle()
        restorableStates.forEach { it.saveTo(bundle) }
        RetainingInstanceHolder.putBundle(uuid, bundle)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uiPresenting?.requestStatusBarColor()
    }

    // Taken from the parent fragment if it provides one, otherwise from the activity
    override val uiPresenting: UIPresenting?
        get() = (parentFragment as? UIPresentingChild)?.uiPresenting
            ?: (activity as? UIPresentingChild)?.uiPresenting

    override fun registerState(restorableState: RestorableState) {
        // Throws IllegalStateException on a duplicate key, since two states under one key would
        // share entries in the same bundle.
        check(restorableStates.none { it.key == restorableState.key }) {
            "Registering RestorableState with same key twice"
        }

        restorableStates.add(restorableState)
    }

    // A restored fragment keeps its previous id so its retained bundle can be found again
    fun initUuid(savedInstanceState: Bundle?) {
        uuid = if (savedInstanceState != null) {
            // Throws if a saved Bundle lacks the id, which cannot happen for Bundles written by
            // onSaveInstanceState.
            savedInstanceState.getString(KEY_FRAGMENT_UUID, null)!!
        } else {
            UUID.randomUUID().toString()
        }
    }

}
