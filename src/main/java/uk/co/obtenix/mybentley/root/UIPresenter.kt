/*
 * Hosts the activity's root presentation layer: it runs a blocking progress screen, hands dialog,
 * banner and fragment work to its delegates, and can let an installed handler take over back-stack
 * navigation. Progress show and hide run as coroutines in the activity's lifecycle scope and share
 * the show timestamp, the bindable flag and the back-press listener. A handler set with
 * setBackStackHandler is asked first on every pop or clear, and only when it returns false does
 * the fragment presenter do the work.
 */
package uk.co.obtenix.mybentley.root

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.AppActivity
import uk.co.obtenix.mybentley.alertdialog.DialogPresenter
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.FragmentPresenter
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.fragment.SystemUIManager
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.ui.progress.ProgressView

class UIPresenter constructor(
    override val activity: AppActivity,
    override val view: View,
    private val rootFragmentManager: FragmentManager,
    private val containerId: Int,
    private val progressViewId: Int,
    private val bannerPresenter: BannerPresenting,
    private val fragmentPresenter: FragmentPresenter = FragmentPresenter(rootFragmentManager, containerId)
) : UIPresenting,
    DialogPresenting by DialogPresenter(fragmentPresenter),
    FragmentPresenting by fragmentPresenter,
    SystemUIManager,
    BannerPresenting by bannerPresenter,
    CoroutineScope {

    companion object

    /**
     * Jobs launched here run in the activity's lifecycle scope, so they are cancelled when the
     * activity is destroyed.
     */
    private val lifecycleScope: LifecycleCoroutineScope = activity.lifecycleScope

    private var progressShownAt = 0L
    private val progressBindable: MutableBindable<Boolean> = mutableBindableOf(false)
    /**
     * Receives a back-stack depth and returns true if it handled the navigation itself; the
     * default always declines.
     */
    private var backStackHandler: (Int) -> Boolean = { false }

    // Consumes back presses while the progress screen is shown.
    private val backPressedListener: OnBackPressedListener = OnBackPressedListener { true }

    /**
     * Dispatchers.Main.immediate runs the body at once when already on the main thread. Removing
     * the listener lets back presses reach the app again.
     */
    fun hideProgress(): Job = this.launch(Dispatchers.Main.immediate) {
        view.findViewById<ProgressView>(progressViewId)?.hide {
            progressBindable.value = false
        }
        activity.removeBackPressedListener(backPressedListener)
    }

    override fun clearBackStack(fragmentTag: String?, popInclusive: Boolean) {
        // Index of the first entry whose name equals the tag, or 0 when the tag is null or matches
        // nothing. For entries a, b, c and tag "b" the depth is 1.
        val startDepth =
            if (fragmentTag == null) 0 else {
                val entryCount = rootFragmentManager.backStackEntryCount
                (0 until entryCount).firstOrNull { i ->
                    val entry = rootFragmentManager.getBackStackEntryAt(i)
                    entry.name == fragmentTag
                }
                    ?: 0
            }
        if (!backStackHandler(startDepth)) {
            fragmentPresenter.clearBackStack(fragmentTag, popInclusive)
        }
    }

    override fun presentFragmentModally(
        fragmentApp: Fragment,
        animated: Boolean,
        userTriggered: Boolean
    ) {
        fragmentPresenter.presentFragmentModally(fragmentApp, animated, userTriggered)
    }

    // Keeps the progress screen visible for at least 350 ms before hiding it.
    @Synchronized
    fun hideProgressWhenShownLongEnough() {
        // Time since showProgressScreen last ran. If the screen was shown 200 ms ago, the delay is
        // 150 ms and the hide follows.
        val remaining = System.currentTimeMillis() - progressShownAt
        if (remaining < 350L) {
            this.launch(Dispatchers.Main.immediate) {
                delay(350 - remaining)
            }.invokeOnCompletion {
                hideProgress()
            }
        } else {
            hideProgress()
        }
    }

    override fun popBackStack() {
        // The top entry's index: 2 for three entries, and -1 for an empty stack.
        val startDepth = rootFragmentManager.backStackEntryCount - 1
        if (!backStackHandler(startDepth)) {
            fragmentPresenter.popBackStack()
        }
    }

    override fun removeFragmentByClass(fragmentClass: Class<*>) {
        fragmentPresenter.removeFragmentByClass(fragmentClass)
    }

    override fun hide(hideImmediately: Boolean) {
        if (hideImmediately) {
            hideProgress()
        } else {
            hideProgressWhenShownLongEnough()
        }
    }

    override fun setProgressText(progressText: String) {
        // Stamped before the launch, so the minimum display time counts from the request and not
        // from when the view appears.
        progressShownAt = System.currentTimeMillis()
        this.launch(Dispatchers.Main.immediate) {
            // Registered before the view is shown, so a back press cannot leave the screen while
            // it animates in.
            activity.addBackPressedListener(backPressedListener)
            val progressView = view.findViewById<ProgressView>(progressViewId)!!
            progressView.setBlurBackground(view)
            progressView.showWithText(progressText) {
                progressBindable.value = true
            }
        }
    }

    fun addFragment(fragmentApp: Fragment, container: Int, withBackstackEntry: Boolean) {
        // The presenter supplies the tag, and the back-stack entry takes the same name, which
        // clearBackStack later matches. Replace removes any fragment already in the container.
        fragmentPresenter.performFragmentTransaction(fragmentApp, false) { transaction, fragmentTag ->
            transaction.replace(container, fragmentApp, fragmentTag)
            if (withBackstackEntry) {
                transaction.addToBackStack(fragmentTag)
            }
        }
    }

    fun addAppFragment(
        fragmentApp: AppViewModelFragment<*>,
        withBackstackEntry: Boolean = false,
        container: Int = this.containerId
    ) {
        addFragment(fragmentApp, container, withBackstackEntry)
    }

    fun addBaseFragment(
        fragmentApp: BaseFragment,
        withBackstackEntry: Boolean = false,
        container: Int = this.containerId
    ) {
        addFragment(fragmentApp, container, withBackstackEntry)
    }

    /**
     * Runs the fragment transactions that were queued while the fragment manager's state was
     * saved; called on resume, when committing is allowed again.
     */
    fun executePendingTransactions() {
        fragmentPresenter.executePendingTransactions()
    }

    /**
     * Removes every fragment this presenter holds, as when the user logs out.
     */
    fun removeAllFragments() {
        val transaction = rootFragmentManager.beginTransaction()
        rootFragmentManager.fragments.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Replaces any earlier handler. Only one can be installed at a time.
     */
    fun setBackStackHandler(backStackHandler: (Int) -> Boolean) {
        this.backStackHandler = backStackHandler
    }

    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext
}
