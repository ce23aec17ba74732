/*
 * Base fragment holding one view model. The view model survives recreation by being stored with
 * the other retained fields in RetainingInstanceHolder, under a per-instance UUID that itself
 * travels in the saved-state bundle. onCreate restores the UUID and then those fields before
 * super.onCreate, and creates the SupervisorJob behind the main-dispatcher coroutine scope that
 * onDestroy cancels. The fragment listens for back presses through MainActivity or
 * SecondaryActivity and runs queued actions on resume. Presentation calls go to
 * UIPresentingDelegate defaults, hosted by the parent fragment or else the activity.
 */
package uk.co.obtenix.mybentley.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import de.ixmevex.compose.widgets.Banner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.SecondaryActivity
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.analytics.AnalyticsTrackableFragment
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.fragment.NavigationStackEntry
import uk.co.obtenix.mybentley.fragment.RetainingBundle
import uk.co.obtenix.mybentley.fragment.RetainingInstanceHolder
import uk.co.obtenix.mybentley.fragment.StatusBarBackground
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.util.kotlin.getQuantityString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithContext
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * Base fragment that wraps a single [ViewModel] instance.
 */

@SuppressLint("DeprecatedGetString")
abstract class AppViewModelFragment<T : ViewModel> :
    Fragment(),
    CoroutineScope,
    EventHandler,
    UIPresentingDelegate,
    OnBackPressedListener,
    AnalyticsTrackableFragment,
    NavigationStackEntry,
    UIRequestSendingPresenting {

    /**
     * Random on first creation and read back from saved state afterwards; it is the key for
     * storing and looking up retained fields.
     */
    private lateinit var uuid: String
    /**
     * Created in onCreate, so reading coroutineContext or launching before then throws for an
     * uninitialized lateinit.
     */
    private lateinit var coroutineJob: Job
    /**
     * Written only by setActive and read back through getBusy.
     */
    private var busy = false

    /**
     * The Fragment's [ViewModel].
     */
    open lateinit var viewModel: T

    /**
     * Actions wait here until the next onResume; getPendingActions returns this same list so
     * callers can add to it.
     */
    private val pendingActions = mutableListOf<() -> Unit>()

    /**
     * Key, getter and setter for each value carried across recreation; subclasses add more through
     * getRetainedFields.
     */
    private val retainedFields: List<RetainingField<*>> = listOf(
        RetainingField("viewModel", { viewModel }, { viewModel = it })
    )

    //region Lifecycle methods

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with removal in onDetach; a missing or unsupported activity only produces a log
        // entry.
        addBackPressedListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The UUID comes first because restoreRetainedFields looks up its bundle by it. Both steps
        // run before super.onCreate, so viewModel is set before the superclass's creation work.
        restoreUuid(savedInstanceState)
        restoreRetainedFields()
        // A fresh SupervisorJob on each creation, so one failing child coroutine does not cancel
        // its siblings.
        coroutineJob = SupervisorJob()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in this scope; later launches start already cancelled.
        coroutineJob.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        // Removed before super.onDetach, while activity is still reachable.
        removeBackPressedListener(this)
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume, in addition to onAttach.
        addBackPressedListener(this)
        // Actions run in the order they were queued, and the list is emptied only after all have
        // run. An action must not queue another during this loop, because the list is being
        // iterated.
        pendingActions.forEach { action -> action() }
        pendingActions.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the UUID that restoreUuid needs on recreation, then stores the retained fields
        // under it.
        outState.putString(KEY_FRAGMENT_UUID, uuid)
        saveRetainedFields()
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // No argument is passed, so the default declared for color applies.
        requestStatusBarColor()
    }

    //endregion

    //region Internal functionality

    private fun restoreUuid(
        savedInstanceState: Bundle?
    ) {
        // A non-null saved state must contain the key, or the !! throws a NullPointerException;
        // onSaveInstanceState always writes it.
        uuid = if (savedInstanceState != null) {
            savedInstanceState.getString(KEY_FRAGMENT_UUID, null)!!
        } else {
            UUID.randomUUID().toString()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun restoreRetainedFields() {
        // With no bundle for this UUID, every field keeps its current value; missing or null
        // entries are skipped, so setters only get non-null objects.
        RetainingInstanceHolder.getBundle(uuid)?.let { bundle ->
            getRetainedFields().forEach { field ->
                bundle.getObject(field.key)?.let {
                    (field.setter as (Any) -> Unit)(it)
                }
            }
        }
    }

    private fun addBackPressedListener(listener: OnBackPressedListener) {
        // Only MainActivity and SecondaryActivity accept listeners; any other or null activity
        // just logs.
        when (val activity = activity) {
            is MainActivity -> activity.addBackPressedListener(listener)
            is SecondaryActivity -> activity.addBackPressedListener(listener)
            else -> L.logWarn {
                "addOnBackPressedListener(): The activity is null or neither Main/WebView Activity - ignore call."
            }
        }
    }

    private fun removeBackPressedListener(listener: OnBackPressedListener) {
        when (val activity = activity) {
            is MainActivity -> activity.removeBackPressedListener(listener)
            is SecondaryActivity -> activity.removeBackPressedListener(listener)
            else -> L.logWarn {
                "removeOnBackPressedListener(): The activity is null or neither Main/WebView Activity - ignore call."
            }
        }
    }

    //endregion

    //region API

    protected fun getApplicationContext(): Context {
        // Returns the provider's application context rather than the hosting activity.
        return ApplicationContextProvider.applicationContext
    }

    @Suppress("unused")
    protected fun color(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
        // Resolves against application resources; with the default null theme, no theme attributes
        // apply.
        return ApplicationContextProvider.applicationContext.resources.getColor(id, theme)
    }

    protected fun saveRetainedFields() {
        // A new bundle is built on each save; fields whose getter returns null are left out, so
        // restoring leaves those fields untouched.
        val bundle = RetainingBundle()
        getRetainedFields().forEach { field ->
            field.getter()?.let { obj ->
                bundle.putObject(field.key, obj)
            }
        }
        RetainingInstanceHolder.putBundle(uuid, bundle)
    }

    /**
     * An override should include this list, or the view model stops being retained.
     */
    protected open fun getRetainedFields(): List<RetainingField<*>> = retainedFields

    override fun setActive(active: Boolean) {
        // Only stores the flag; getBusy is its only reader here.
        busy = active
    }

    protected open fun getBusy(): Boolean = busy

    @Suppress("DeprecatedSdkMemberWithoutAnnotation")
    protected fun formatString(@StringRes stringRes: Int, vararg formatArgs: Any?): String {
        // Formats against the application context, not the fragment's.
        return getStringWithContext(stringRes, getApplicationContext(), *formatArgs)
    }

    @Suppress("DeprecatedSdkMemberWithoutAnnotation")
    protected fun formatQuantity(
        @PluralsRes pluralRes: Int,
        quantity: Int,
        vararg formatArgs: Any?
    ): String {
        // quantity follows the vararg, so it must be passed by name.
        return getQuantityString(pluralRes, getApplicationContext(), *formatArgs, quantity = quantity)
    }

    /**
     * Built on every access from the current job plus Dispatchers.Main, so coroutines launched
     * here run on the main thread and end with the job.
     */
    override val coroutineContext: CoroutineContext get() = coroutineJob + Dispatchers.Main

    protected fun runOnUiThread(runnable: () -> Unit) {
        // With an activity, Activity.runOnUiThread runs the block at once if already on the UI
        // thread. Without one, the block is launched in this scope, so after onDestroy it never
        // runs.
        activity?.runOnUiThread(runnable) ?: launch(Dispatchers.Main) { runnable() }
    }

    //endregion

    /**
     * The screen's title, under which it is tracked for analytics; none by default.
     */
    open val title: String? get() = null

    override fun analyticsScreenName(): String? = title

    override fun onBackPressed(): Boolean {

        // Override in subclasses to consume back press events; not consumed by default.

        return false
    }

    override fun popBackStack() {
        // Selects the UIPresentingDelegate implementation explicitly, as the forwarding members
        // below also do.
        super<UIPresentingDelegate>.popBackStack()
    }

    //region UIPresentingDelegate

    override val uiPresenting: UIPresenting? get() {
        (parentFragment as? UIPresenting)?.let {
            // A presenting parent fragment takes priority over the activity; null results when
            // neither presents UI.
            return it
        }
        (activity as? UIPresenting)?.let {
            return it
        }
        return null
    }

    /**
     * Each member below passes straight to the UIPresentingDelegate default implementation.
     */





    override fun isFragmentShowing(clazz: Class<*>) =
        super<UIPresentingDelegate>.isFragmentShowing(clazz)

    override fun getFragmentByClass(clazz: Class<*>) =
        super<UIPresentingDelegate>.getFragmentByClass(clazz)

    override fun showBanner(banner: Banner) = super<UIPresentingDelegate>.showBanner(banner)

    override fun hideBanner(banner: Banner) = super<UIPresentingDelegate>.hideBanner(banner)

    override fun showBottomSheet(sheet: BottomSheetFragment) =
        super<UIPresentingDelegate>.showBottomSheet(sheet)

    override fun showDialog(dialog: AlertDialogViewModel, animated: Boolean, cancelable: Boolean) {
        super<UIPresentingDelegate>.showDialog(dialog, animated, cancelable)
    }

    override fun dismissDialog() = super<UIPresentingDelegate>.dismissDialog()

    override fun requestStatusBarColor(color: StatusBarBackground?) =
        super<UIPresentingDelegate>.requestStatusBarColor(color)

    override fun pushFragment(target: Fragment, animated: Boolean, singleInstance: Boolean) =
        super<UIPresentingDelegate>.pushFragment(target, animated, singleInstance)

    override fun presentFragmentModally(fragment: Fragment, animated: Boolean, singleInstance: Boolean) {
        super<UIPresentingDelegate>.presentFragmentModally(fragment, animated, singleInstance)
    }

    override fun isTopFragment(target: Fragment) =
        super<UIPresentingDelegate>.isTopFragment(target)

    override fun clearBackStack(to: String?, animated: Boolean) {
        super<UIPresentingDelegate>.clearBackStack(to, animated)
    }

    override fun hide(animated: Boolean) {
        super<UIPresentingDelegate>.hide(animated)
    }

    override fun setSuspended(suspended: Boolean) {
        super<UIPresentingDelegate>.setSuspended(suspended)
    }

    override fun setProgressText(text: String) {
        super<UIPresentingDelegate>.setProgressText(text)
    }

    override fun setSecure(secure: Boolean) {
        super<UIPresentingDelegate>.setSecure(secure)
    }

    override val isDarkStatusBarRequired get() = super<UIPresentingDelegate>.isDarkStatusBarRequired

    override suspend fun awaitIdle() = super<UIPresentingDelegate>.awaitIdle()

    override fun removeFragment(target: Fragment) {
        super<UIPresentingDelegate>.removeFragment(target)
    }

    override fun removeFragmentByClass(to: Class<*>) {
        super<UIPresentingDelegate>.removeFragmentByClass(to)
    }

    override fun hideFragment(fragment: Fragment, animated: Boolean, singleInstance: Boolean) {
        super<UIPresentingDelegate>.hideFragment(fragment, animated, singleInstance)
    }

    //endregion

    fun getPendingActions() = pendingActions

    companion object {

        /**
         * Bundle key for saving and restoring the UUID.
         */
        private const val KEY_FRAGMENT_UUID = "KEY_FRAGMENT_UUID"
    }

    override fun handleEvent(event: Event) {
        // Defers entirely to the EventHandler default.
        super<EventHandler>.handleEvent(event)
    }
}
