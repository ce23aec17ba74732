/*
 * Base for groups that open and close on toggle. Subclasses decide the state through isExpandable,
 * expand and collapse. toggle only runs them once onViewInflated has set expandedBindable to true.
 * Calls made earlier are retried on the main thread after a debounced 100 ms.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler

import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.util.kotlin.debounce

/**
 * An expandable group with a separate view and item states.
 */
abstract class ExpandableGroup(
    val key: String,
    open var expanded: Boolean,
) {

    val delayMillis = 300  // 300 ms

    /** Whether the group's view has been inflated. */
    protected val expandedBindable = mutableBindableOf(false)

    abstract val isExpandable: Boolean
    abstract fun expand()
    abstract fun collapse()

    open fun onViewInflated(parent: ViewGroup, binding: ViewBinding) {
        expandedBindable.value = true
    }

    /**
     * Toggles the group between collapsed and expanded. If the group's view has not been inflated
     * yet, the toggle is delayed instead.
     */
    fun toggle() {
        if (shouldDelayAction { toggle() }) {
            return
        }
        // isExpandable chooses the direction: true collapses the group, false expands it.
        if (isExpandable) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * If the view has not been inflated yet, schedules [block] (debounced) to run on the main thread
     * after 100 ms and returns true. Otherwise returns false.
     */
    private fun shouldDelayAction(block: () -> Unit): Boolean {
        if (!expandedBindable.value) {
            // A new scope is created on every deferred call, and the block is handed to debounce
            // under the fixed "delayedInflation" key with 100 ms.
            CoroutineScope(Dispatchers.Default).debounce(
                "delayedInflation",
                100L,
            ) {
                L.logDebug { "onGroupSelected(): delay click by 100ms" }
                withContext(Dispatchers.Main) {
                    // The block is toggle itself, so if the view is still not inflated by then,
                    // the call defers again.
                    block()
                }
            }
            return true
        }
        return false
    }

    companion object {
        const val DEFAULT_SPACING = 8
    }
}
