/*
 * Default UIPresenting implementation that forwards every call to the presenter supplied by
 * UIPresentingChild. Each capability is reached through its own nullable getter for fragments,
 * dialogs, progress, banners or system UI, and all of these getters return uiPresenting by
 * default, so an implementer only needs that one property. Overriding a getter to return null
 * turns the matching calls into no-ops, and the Boolean queries then answer false.
 */
package uk.co.obtenix.mybentley.fragment

import androidx.fragment.app.Fragment
import de.ixmevex.compose.widgets.Banner
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.progress.ProgressManager
import uk.co.obtenix.mybentley.common.ui.BottomSheetFragment
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting

interface UIPresentingDelegate : UIPresenting, UIPresentingChild {
    override fun clearBackStack(fragmentTag: String?, popInclusive: Boolean) {
        fragmentPresenting?.clearBackStack(fragmentTag, popInclusive)
    }

    override fun presentFragmentModally(fragmentApp: Fragment, animated: Boolean, userTriggered: Boolean) {
        fragmentPresenting?.presentFragmentModally(fragmentApp, animated, userTriggered)
    }

    override fun popBackStack() {
        fragmentPresenting?.popBackStack()
    }

    override fun removeFragmentByClass(fragmentClass: Class<*>) {
        fragmentPresenting?.removeFragmentByClass(fragmentClass)
    }

    /**
     * Hides the progress indicator through the progress delegate, passing hideImmediately through
     * unchanged.
     */
    override fun hide(hideImmediately: Boolean) {
        progressDelegate?.hide(hideImmediately)
    }

    override fun hideBanner(banner: Banner) {
        bannerPresenting?.hideBanner(banner)
    }

    /**
     * Typed as nullable so implementers may override it; the default getter narrows the non-null
     * uiPresenting to this capability.
     */
    val systemUIManaging: SystemUIManaging?
        get() = uiPresenting

    val bannerPresenting: BannerPresenting?
        get() = uiPresenting

    /**
     * Suspends until the fragment presenter returns from awaitIdle; returns at once when
     * fragmentPresenting is null.
     */
    override suspend fun awaitIdle() {
        fragmentPresenting?.awaitIdle()
    }

    val fragmentPresenting: FragmentPresenting?
        get() = uiPresenting

    /**
     * Suspension is routed to the banner presenter only.
     */
    override fun setSuspended(suspended: Boolean) {
        bannerPresenting?.setSuspended(suspended)
    }

    override fun pushFragment(fragmentApp: Fragment, animated: Boolean, userTriggered: Boolean) {
        fragmentPresenting?.pushFragment(fragmentApp, animated, userTriggered)
    }

    /**
     * The status bar colour is requested again right after the secure flag changes, with no
     * background argument, so the system UI manager's default parameter applies.
     */
    override fun setSecure(isSecure: Boolean) {
        systemUIManaging?.setSecure(isSecure)
        systemUIManaging?.requestStatusBarColor()
    }

    val dialogPresenting: DialogPresenting?
        get() = uiPresenting

    override fun hideFragment(fragmentApp: Fragment, animated: Boolean, userTriggered: Boolean) {
        fragmentPresenting?.hideFragment(fragmentApp, animated, userTriggered)
    }

    override fun showBanner(banner: Banner) {
        bannerPresenting?.showBanner(banner)
    }

    /**
     * Answers false, meaning no dark status bar is required, when systemUIManaging is null.
     */
    override val isDarkStatusBarRequired: Boolean
        get() = systemUIManaging?.isDarkStatusBarRequired ?: false

    /**
     * Returns null both when no fragment of that class is found and when fragmentPresenting is
     * null.
     */
    override fun getFragmentByClass(fragmentClass: Class<*>): Fragment? =
        fragmentPresenting?.getFragmentByClass(fragmentClass)

    override fun requestStatusBarColor(background: StatusBarBackground?) {
        systemUIManaging?.requestStatusBarColor(background)
    }

    override fun showBottomSheet(bottomSheetFragment: BottomSheetFragment) {
        fragmentPresenting?.showBottomSheet(bottomSheetFragment)
    }

    override fun setProgressText(progressText: String) {
        progressDelegate?.setProgressText(progressText)
    }

    /**
     * Like the other queries, a missing fragment presenter yields false rather than null.
     */
    override fun isFragmentShowing(fragmentClass: Class<*>): Boolean =
        fragmentPresenting?.isFragmentShowing(fragmentClass) ?: false

    val progressDelegate: ProgressManager.Delegate?
        get() = uiPresenting

    override fun isTopFragment(fragment: Fragment): Boolean =
        fragmentPresenting?.isTopFragment(fragment) ?: false

    override fun removeFragment(fragmentApp: Fragment) {
        fragmentPresenting?.removeFragment(fragmentApp)
    }

    override fun dismissDialog() {
        dialogPresenting?.dismissDialog()
    }

    override fun showDialog(dialogViewModel: AlertDialogViewModel, animated: Boolean, userTriggered: Boolean) {
        dialogPresenting?.showDialog(dialogViewModel, animated, userTriggered)
    }
}
