/*
 * Wraps one FragmentManager and one container view to push, present, hide and remove fragments.
 * Most show operations go through performFragmentTransaction. It rejects a fragment that is
 * already visible, and for user-triggered calls any request within 700 ms of the last accepted
 * one. It then lets a companion helper fill the transaction and passes it to commitTransaction.
 * Commits, pops and back-stack clears are scheduled on a lazily created FragmentTransactionQueue
 * rather than committed here, which is what awaitIdle and executePendingTransactions work through.
 */
package uk.co.obtenix.mybentley.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.Fade
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import java.time.OffsetDateTime
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.analytics.trackFragmentScreen
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment
import uk.co.obtenix.mybentley.root.FragmentTransactionCommand
import uk.co.obtenix.mybentley.root.FragmentTransactionQueue
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.epochMilli
import uk.co.obtenix.mybentley.util.kotlin.topBackStackFragment

/**
 * A class that can perform fragment transactions.
 *
 * @property fragmentManager A fragment manager used inside transactions.
 * @property containerId The id of the container view.
 */
open class FragmentPresenter(private val fragmentManager: FragmentManager, private val containerId: Int) :
    FragmentPresenting {

    /**
     * Built on the first read of transactionQueue, bound to fragmentManager, so no queue exists
     * until a transaction, pop or await needs one.
     */
    private val transactionQueueLazy: Lazy<FragmentTransactionQueue> = lazy { createTransactionQueue() }
    /**
     * Time of the last accepted user-triggered transaction; only isTransactionAllowed reads or
     * moves it, and only when debouncing is on.
     */
    private var lastTransactionTime: OffsetDateTime = AppDateUtils.defaultDateTime()

    /**
     * Shared path for the show operations: nothing is built when isTransactionAllowed says no,
     * otherwise body fills a fresh transaction and the result goes to commitTransaction. The tag
     * handed to body is fragmentClassName and is used for add and addToBackStack, so class lookups
     * through FragmentTagProvider find the fragment only when both names agree.
     */
    fun performFragmentTransaction(
        fragmentApp: Fragment,
        userTriggered: Boolean,
        body: (transaction: FragmentTransaction, fragmentTag: String) -> Unit
    ) {
        if (isTransactionAllowed(fragmentApp, userTriggered)) {
            val transaction = fragmentManager.beginTransaction()
            fragmentApp.allowReturnTransitionOverlap = true
            transaction.setReorderingAllowed(true)
            body(transaction, fragmentApp.fragmentTag())
            commitTransaction(fragmentApp, transaction)
        }
    }

    /**
     * Skips isTransactionAllowed, which removeFragment needs because the fragment it removes is
     * usually visible and would be rejected by the visibility check.
     */
    fun performTransaction(
        fragmentApp: Fragment,
        body: (transaction: FragmentTransaction) -> Unit
    ) {
        val transaction = fragmentManager.beginTransaction()
        body(transaction)
        commitTransaction(fragmentApp, transaction)
    }

    override fun clearBackStack(fragmentTag: String?, popInclusive: Boolean) {
        //Always pop inclusive to top fragment
        val isInclusive = if (fragmentTag == null) true else popInclusive

        // Example: clearBackStack("a", false) passes flags 0, while clearBackStack("a", true) and
        // clearBackStack(null, false) both pass POP_BACK_STACK_INCLUSIVE.
        transactionQueue.scheduleCommand(
            FragmentTransactionCommand.ClearBackStack(
                fragmentTag,
                flags = if (isInclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
            )
        )
    }

    override fun presentFragmentModally(
        fragmentApp: Fragment,
        animated: Boolean,
        userTriggered: Boolean
    ) {
        (fragmentApp as? BaseFragment)?.isModal = true
        performFragmentTransaction(fragmentApp, userTriggered) { transaction, fragmentTag ->
            applyShowTransaction(
                fragmentApp,
                animated,
                fragmentTag,
                transaction,
                this
            )
        }
    }

    /**
     * Built directly on fragmentManager instead of through commitTransaction and transactionQueue,
     * so no screen tracking or debug log happens for this removal.
     */
    open fun removeFragmentImmediately(fragment: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
    }

    override fun popBackStack() {
        transactionQueue.scheduleCommand(FragmentTransactionCommand.PopBackstack)
    }

    /**
     * A visible fragment is refused whatever enableDebouncing says. With debouncing on, a request
     * under 700 ms after the last accepted one is refused: last at 10000 ms and now at 10500 ms
     * gives 500 < 700, so false; at 10700 ms the gap is not smaller, so the call is accepted and
     * becomes the new reference time. Refused and app-triggered calls never move the reference
     * time.
     */
    fun isTransactionAllowed(
        fragment: Fragment,
        enableDebouncing: Boolean
    ): Boolean {
        if (fragment.isVisible) {
            L.logWarn { alreadyVisibleMessage() }
            return false
        }

        if (enableDebouncing &&
            nowOffsetDateTime.epochMilli - lastTransactionTime.epochMilli <
            TRANSACTION_MIN_TIME_ELAPSED_IN_MS
        ) {
            L.logWarn { debounceMessage() }
            return false
        }
        if (enableDebouncing) {
            lastTransactionTime = nowOffsetDateTime
        }
        return true
    }

    /**
     * Only a BottomSheetFragment found under the class tag is removed; any other or missing
     * fragment makes this return silently. The transaction is scheduled directly, bypassing
     * commitTransaction's tracking and logging.
     */
    override fun removeFragmentByClass(fragmentClass: Class<*>) {
        val fragmentTag = FragmentTagProvider.getTagForClass(fragmentClass)
        val bottomSheetFragment =
            fragmentManager.findFragmentByTag(fragmentTag) as? BottomSheetFragment
                ?: return
        val transaction = fragmentManager.beginTransaction()
            .remove(bottomSheetFragment)
        transactionQueue
            .scheduleCommand(FragmentTransactionCommand.FragmentTransaction(transaction))
    }

    /**
     * Present a [fragment] from which it's view should appear as a fade.
     *
     * Returning back to the [fragment] will pop out the view as a fade again.
     *
     * @param fragment The fragment to present.
     * @param animated true to apply a transition, false otherwise.
     * @param userTriggered whether the action was user or app triggered
     */
    open fun presentFragmentWithFade(
        fragment: Fragment,
        animated: Boolean,
        userTriggered: Boolean
    ) {
        performFragmentTransaction(fragment, userTriggered) { transaction, fragmentTag ->
            applyPresentTransaction(animated, fragment, fragmentTag, transaction, this)
        }
    }

    /**
     * Wait for the fragment UI to be idle.
     */
    override suspend fun awaitIdle() {
        // Completes once transactionQueue runs the callback that awaitQueueIdle passes to
        // scheduleAwait.
        awaitQueueIdle()
    }

    override fun pushFragment(
        fragmentApp: Fragment,
        animated: Boolean,
        userTriggered: Boolean
    ) {
        performFragmentTransaction(fragmentApp, userTriggered) { transaction, fragmentTag ->
            applyPushTransaction(
                animated,
                fragmentApp,
                fragmentTag,
                transaction,
                this
            )
        }
    }

    /**
     * Hide a [fragmentApp] from which it's view should pop back onto the stack as it was.
     *
     * Returning back to the [fragmentApp] will pop it's back onto the stack as a slide again.
     *
     * @param fragmentApp The fragment to hide.
     * @param animated true to apply a transition, false otherwise.
     *@param userTriggered whether the action was user or app triggered
     */
    override fun hideFragment(
        fragmentApp: Fragment,
        animated: Boolean,
        userTriggered: Boolean
    ) {
        // A fragment already on the stack pops away from it, with the entries above it, as
        // FragmentPresenting describes; adding it again was refused while it showed.
        if (fragmentApp.isAdded) return clearBackStack(fragmentApp.fragmentTag(), true)
        performFragmentTransaction(fragmentApp, userTriggered) { transaction, fragmentTag ->
            applyPopTransaction(animated, fragmentApp, fragmentTag, transaction, this)
        }
    }

    override fun getFragmentByClass(fragmentClass: Class<*>): Fragment? {
        val fragmentTag = FragmentTagProvider.getTagForClass(fragmentClass)
        return fragmentManager.findFragmentByTag(fragmentTag)
    }

    /**
     * Adds the sheet over the container with no back stack entry and outside transactionQueue. It
     * is tagged through FragmentTagProvider so removeFragmentByClass, getFragmentByClass and
     * isFragmentShowing can find it by class.
     */
    override fun showBottomSheet(bottomSheetFragment: BottomSheetFragment) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(
            containerId,
            bottomSheetFragment,
            FragmentTagProvider.getTagForFragment(bottomSheetFragment)
        )
        transaction.commit()
    }

    override fun isFragmentShowing(fragmentClass: Class<*>): Boolean {
        val fragmentTag = FragmentTagProvider.getTagForClass(fragmentClass)
        // A fragment not found under the tag counts as not showing.
        return fragmentManager.findFragmentByTag(fragmentTag)?.isVisible ?: false
    }

    /**
     * Every transaction from performFragmentTransaction or performTransaction ends here, so
     * trackFragmentScreen also runs for removals; the transaction is then scheduled on the queue,
     * not committed.
     */
    fun commitTransaction(fragment: Fragment, fragmentTransaction: FragmentTransaction) {
        fragment.trackFragmentScreen()

        L.logDebug { commitMessage(fragment) }

        transactionQueue
            .scheduleCommand(FragmentTransactionCommand.FragmentTransaction(fragmentTransaction))
    }

    override fun isTopFragment(fragment: Fragment) = fragmentManager.topBackStackFragment == fragment

    open fun executePendingTransactions() {
        transactionQueue.flushPendingCommands()
    }

    override fun removeFragment(fragmentApp: Fragment) {
        performTransaction(fragmentApp) { transaction ->
            applyRemoveTransaction(fragmentApp, transaction)
        }
    }

    val transactionQueue: FragmentTransactionQueue
        get() = transactionQueueLazy.value

    private fun createTransactionQueue(): FragmentTransactionQueue {
        return FragmentTransactionQueue(fragmentManager)
    }

    companion object {
        private const val TRANSACTION_MIN_TIME_ELAPSED_IN_MS = 700L

        private fun commitMessage(fragment: Fragment) =
            "commitTransaction(): The fragment '$fragment' was shown."

        private fun alreadyVisibleMessage() =
            "performShowFragment(): The fragment to add is already visible - ignoring"

        private fun debounceMessage() =
            "performShowFragment(): The fragment already showed a view recently! - ignoring"

        /**
         * Marks a NavigationStackEntry fragment active, then adds it with a back stack entry under
         * its tag so a pop reverses it. With animated false only the enter animation becomes 0;
         * the exit, pop-enter and pop-exit animations still play.
         */
        private fun applyShowTransaction(
            fragment: Fragment,
            animated: Boolean,
            fragmentTag: String,
            transaction: FragmentTransaction,
            fragmentPresenter: FragmentPresenter
        ) {
            (fragment as? NavigationStackEntry)?.setActive(true)
            transaction.setCustomAnimations(
                if (animated) R.anim.modal_enter else 0,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.modal_pop_exit
            )
            transaction.add(fragmentPresenter.containerId, fragment, fragmentTag)
            transaction.addToBackStack(fragmentTag)
        }

        /**
         * Adds without a back stack entry, so popping the back stack does not undo this step. When
         * animated is false the fragment's existing transitions are left as they were, not
         * cleared.
         */
        private fun applyPresentTransaction(
            animated: Boolean,
            fragment: Fragment,
            fragmentTag: String,
            transaction: FragmentTransaction,
            fragmentPresenter: FragmentPresenter
        ) {
            if (animated) {
                fragment.enterTransition = Fade(Fade.IN)
                fragment.exitTransition = Fade(Fade.OUT)
            }

            transaction.add(fragmentPresenter.containerId, fragment, fragmentTag)
        }

        private fun applyPushTransaction(
            animated: Boolean,
            fragmentApp: Fragment,
            fragmentTag: String,
            transaction: FragmentTransaction,
            fragmentPresenter: FragmentPresenter
        ) {
            transaction.setCustomAnimations(
                if (animated) R.anim.push_enter else 0,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.push_pop_exit
            )
            transaction.add(fragmentPresenter.containerId, fragmentApp, fragmentTag)
            transaction.addToBackStack(fragmentTag)
        }

        /**
         * Exit and pop-enter are 0, so the fragment underneath never animates; only the added
         * fragment's enter (when animated) and pop-exit animations play.
         */
        private fun applyPopTransaction(
            animated: Boolean,
            fragmentApp: Fragment,
            fragmentTag: String,
            transaction: FragmentTransaction,
            fragmentPresenter: FragmentPresenter
        ) {
            transaction.setCustomAnimations(
                if (animated) R.anim.hide_enter else 0,
                0,
                0,
                R.anim.hide_pop_exit
            )
            transaction.add(fragmentPresenter.containerId, fragmentApp, fragmentTag)
            transaction.addToBackStack(fragmentTag)
        }

        private fun applyRemoveTransaction(fragmentApp: Fragment, transaction: FragmentTransaction) {
            transaction.remove(fragmentApp)
        }

        /**
         * Suspends the caller until transactionQueue invokes the callback; if it never does, the
         * caller stays suspended.
         */
        private suspend fun FragmentPresenter.awaitQueueIdle() {
            suspendCoroutine {
                transactionQueue.scheduleAwait {
                    it.resume(Unit)
                }
            }
        }
    }
}
