/*
 * Declares the navigation operations coordinators use to present, push, hide and remove fragments,
 * to clear or pop the back stack, and to query fragments by class or back-stack position. Most
 * show methods default animated and userTriggered to true, so callers get animations and, in
 * FragmentPresenter, debouncing unless they opt out; hideFragment has no defaults, so both flags
 * must be given. Because awaitIdle is a suspend function, callers can wait for scheduled work to
 * finish before checking state with getFragmentByClass, isFragmentShowing or isTopFragment.
 */
package uk.co.obtenix.mybentley.fragment

import androidx.fragment.app.Fragment
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment

/**
 * An interface that describes the fragment operations available for usage by the app coordinators.
 */
interface FragmentPresenting {

    /**
     * Present a fragment on the backstack.
     *
     * Returning back to the [fragmentApp] will show it as current fragment again.
     *
     * @param fragmentApp The fragment to present.
     * @param animated true to apply a transition, false otherwise.
     * @param userTriggered whether the action was user or app triggered
     */
    fun presentFragmentModally(
        fragmentApp: Fragment,
        animated: Boolean = true,
        userTriggered: Boolean = true
    )

    /**
     * Remove all fragments from the back stack, with an optional pop back onto a given fragment.
     *
     * @param fragmentTag The tag of the fragment to pop the stack back to.
     */
    fun clearBackStack(fragmentTag: String? = null, popInclusive: Boolean = false)
    /**
     * Pops only the most recent back stack entry, unlike clearBackStack, which pops back to a tag.
     * It takes no arguments, so callers have no animation or debounce option here.
     */
    fun popBackStack()

    /**
     * Remove the given fragment.
     * @param fragmentApp The fragment to remove.
     */
    fun removeFragment(fragmentApp: Fragment)

    /**
     * Wait for the fragment UI to be idle.
     */
    suspend fun awaitIdle()

    /**
     * Push a [fragmentApp] from which it's view should slide across.
     *
     * Returning back to the [fragmentApp] will pop out the view as a slide again.
     *
     * @param fragmentApp The fragment to push.
     * @param animated true to apply a transition, false otherwise.
     *@param userTriggered whether the action was user or app triggered
     */
    fun pushFragment(
        fragmentApp: Fragment,
        animated: Boolean = true,
        userTriggered: Boolean = true
    )

    /**
     * Hide a fragment from which it's view should pop away from the stack.
     *
     * @param fragmentApp The fragment to hide.
     * @param animated if true, animation is applied.
     * @param userTriggered whether the action was triggered by a user action or not.
     */
    fun hideFragment(fragmentApp: Fragment, animated: Boolean, userTriggered: Boolean)

    /**
     * Removes a fragment by Fragment class.
     *
     * @param fragmentClass The Fragment class.
     */
    fun removeFragmentByClass(fragmentClass: Class<*>)

    /**
     * Get a fragment by its class.
     *
     * @param fragmentClass The class of the Fragment.
     *
     * @return Fragment
     */
    fun getFragmentByClass(fragmentClass: Class<*>): Fragment?

    /**
     * Show a bottom sheet on the container.
     *
     * @param bottomSheetFragment the fragment to show as a bottom sheet.
     */
    fun showBottomSheet(bottomSheetFragment: BottomSheetFragment)

    /**
     * Checks if a fragment is showing by its class.
     *
     * @param fragmentClass The class of the Fragment.
     *
     * @return True if the fragment is showing, otherwise false.
     */
    fun isFragmentShowing(fragmentClass: Class<*>): Boolean

    /**
     * Check if the given fragment is the top fragment.
     *
     * @param fragment The application's [Fragment].
     *
     * @return True if the fragment is the top fragment, otherwise false.
     */
    fun isTopFragment(fragment: Fragment): Boolean
}
