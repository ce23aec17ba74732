/*
 * Provides an abstract base fragment that puts a subclass's content inside a shared toolbar
 * layout. The layout has a title, navigation and end icons, elevation and an action mode area.
 * onCreateView stores the binding, builds the action mode manager, links inset handling to the
 * dark status bar state, inserts the content and lets subclasses configure the toolbar.
 * onViewCreated binds the title, and onResume refreshes both icons. The nullable binding and
 * actionMode fields are the state that every update helper writes through.
 */
package uk.co.obtenix.mybentley.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.mutableBindableOf
import dev.chrisbanes.insetter.Insetter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.databinding.FragmentToolBarBinding
import uk.co.obtenix.mybentley.databinding.LayoutActionModeBinding
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.applyTopPaddingInsets
import uk.co.obtenix.mybentley.ui.setMargins
import uk.co.obtenix.mybentley.util.ActionModeManager
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.setVisible

/**
 * Fragment whose content is placed below a toolbar, with support for an action mode
 */
abstract class ToolBarViewModelFragment<T : ViewModel> : AppViewModelFragment<T>() {
    /**
     * Set in onCreateView. The helpers use safe calls, so they do nothing while it is null.
     */
    private var binding: FragmentToolBarBinding? = null
    /**
     * Observed from onCreateView, and setting it to false drops the toolbar elevation to 0.
     */
    val elevatedBindable: MutableBindable<Boolean> = mutableBindableOf(true)
    /**
     * The title comes from titleBindable first, then titleText, then the default toolbar title
     * string.
     */
    protected open val titleBindable: ValueBindable<*>? get() = null
    protected open val titleText: String? get() = null
    /**
     * While busy, the busy variant is shown. updateNavigationIcon reads this choice again on every
     * resume.
     */
    @DrawableRes protected open fun getNavigationIconResId() = if (getBusy()) R.drawable.ic_navigation_busy else R.drawable.ic_navigation
    /**
     * -1 means there is no end icon, which makes updateEndIcon hide the end button.
     */
    @DrawableRes protected open fun getEndIconResId() = -1

    /**
     * Controls the visibility of the navigation icon
     */
    protected open fun showsNavigationIcon() = true

    /**
     * Subclasses return their screen content here. It is created with the toolbar content frame as
     * its container and added to that frame by attachContent.
     */
    abstract fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    /**
     * Called from onCreateView after the content is attached and configureToolbar has run.
     */
    open fun onToolbarReady() {}
    protected open fun onEndIconClick() {}
    /**
     * By default this uses the fragment's own back handling, which finishes an open action mode
     * before popping the back stack.
     */
    protected open fun onNavigateUp() {
        this.onBackPressed()
    }
    protected open fun configureToolbar(toolbar: Toolbar) {}
    private var actionModeManager: ActionModeManager? = null
    private var titleChangedCallback: (() -> Unit)? = null
    private var actionMode: ActionMode? = null
    /**
     * Its value is computed from isDarkStatusBarRequired, and the screenshot mode toggle is passed
     * as its input bindable. onCreateView re-runs setupInsets through it.
     */
    private val statusBarDarkBindable: ValueBindable<Boolean> = computedBindable(
        Preferences.Debug.screenshotModeToggle
    ) {
        isDarkStatusBarRequired
    }

    /**
     * Hides the keyboard first, then delegates to the overridable onNavigateUp.
     */
    private val navigationClickListener = View.OnClickListener {
        hideKeyboardFromFragment()
        onNavigateUp()
    }

    private fun setupInsets(binding: FragmentToolBarBinding) {
        // Called with no argument, so the status bar resolves to DARK when a dark bar is required
        // and to LIGHT otherwise.
        requestStatusBarColor()
        // The content's visibility is passed the dark status bar flag.
        binding.content.setVisible(statusBarDarkBindable.value)
        binding.content.applyTopPaddingInsets()
        Insetter.builder()
            .setOnApplyInsetsListener { view, insets, initialState ->
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).let { bars ->
                    val statusBarTripColour = if (statusBarDarkBindable.value) 0 else bars.top
                    // When a dark status bar is required, the added term is 0, so the toolbar
                    // keeps only its initial top padding. Otherwise the value read from the insets
                    // is added on top.
                    view.updatePadding(top = initialState.paddings.top + statusBarTripColour)
                }
            }
            .applyToView(binding.toolbar)
        Insetter.builder()
            .setOnApplyInsetsListener { view, insets, initialState ->
                val statusBarTripColour = if (statusBarDarkBindable.value) {
                    0
                } else {
                    insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                }
                view.setMargins(
                    top = (initialState.margins.top + statusBarTripColour)
                )
            }
            .applyToView(binding.actionBar)
    }

    fun updateElevation() {
        // Uses the toolbar_elevation dimension while elevatedBindable is true and 0 otherwise. It
        // does nothing before the binding exists.
        binding?.toolbar?.elevation = (if (elevatedBindable.value) resources.getDimension(R.dimen.toolbar_elevation) else 0f)
    }

    private fun bindTitle() {
        val titleBindable = titleBindable
        if (titleBindable != null) {
            // The callback is kept in a field and registered against the view lifecycle, so later
            // title changes keep reaching the subtitle and any open action mode.
            val callback: ToolBarTitleBindableChangedCallback =
                ToolBarTitleBindableChangedCallback().also {
                    this.titleChangedCallback = it
                }
            titleBindable.addLifecycleObserver(viewLifecycleOwner, callback)
            titleBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
                // The cast expects the bindable to hold a CharSequence or null.
                binding?.subtitle?.text = titleBindable.value as CharSequence?
                actionMode?.title = titleBindable.value as CharSequence?
            }
        } else {
            // Without a bindable, the title is set once here, from titleText or else the default
            // string.
            val title = titleText ?: run {
                formatString(R.string.toolbar_default_title)
            }
            binding?.subtitle?.text = title
            actionMode?.title = title
        }
    }

    /**
     * Returns null until onCreateView has created the manager. The started mode is stored so title
     * updates can reach it. It gets a custom view whose title uses the same fallback order as
     * bindTitle.
     */
    fun startActionMode(callback: ActionMode.Callback): ActionMode? =
            actionModeManager?.startActionMode(callback).also { mode ->
                actionMode = mode
                LayoutActionModeBinding.inflate(LayoutInflater.from(context)).apply {
                    titleText.text = titleBindable?.value as String?
                            ?: this@ToolBarViewModelFragment.titleText
                            ?: formatString(R.string.toolbar_default_title)
                    mode?.customView = root
                }
            }

    private fun updateEndIcon() {
        // An override that returns a drawable id shows the end button with that drawable tinted.
        // The default -1 takes the run branch and hides the button.
        getEndIconResId().takeIf {
            it != -1
        }?.let { drawableResId ->
            binding?.backButton?.visibility= View.VISIBLE
            ContextCompat.getDrawable(
                ApplicationContextProvider.applicationContext,
                drawableResId
            )?.also {
                // mutate is called before setTint so the tint applies only to this drawable
                // instance, not to other drawables that share the same loaded state.
                it.mutate()
                it.setTint(ContextCompat.getColor(ApplicationContextProvider.applicationContext, R.color.toolbar_end_icon_tint))
            }.run {
                binding?.backButton?.setImageDrawable(this)
            }
            // A new listener is set on each call, and it forwards taps to onEndIconClick.
            binding?.backButton?.setOnClickListener(IconEndOnClickListener())
        } ?: run {
            binding?.backButton?.visibility = View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        // finishActionMode returns Unit, which is non-null, so popBackStack only runs when there
        // is no manager or it has no action mode. In both cases back is reported as handled.
        actionModeManager?.takeIf {
            it.hasActionMode()
        }?.let {
            finishActionMode()
        } ?: popBackStack()
        return true
    }

    private inner class IconEndOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            onEndIconClick()
        }
    }

    fun updateNavigationIcon() {
        // When the icon is hidden, its drawable and listener are also cleared, so no stale icon or
        // handler remains.
        if (showsNavigationIcon()) {
            binding?.menuButton?.visibility = View.VISIBLE
            binding?.menuButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    ApplicationContextProvider.applicationContext,
                    getNavigationIconResId()
                )
            )
            binding?.menuButton?.setOnClickListener(navigationClickListener)
        } else {
            binding?.run {
                menuButton.visibility = View.GONE
                menuButton.setImageDrawable(null)
                menuButton.setOnClickListener(null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is stored first so that helpers called later in this method, such as
        // updateElevation, can reach it.
        val binding = FragmentToolBarBinding.inflate(
            inflater,
            container,
            false
        ).also { this.binding = it }
        val root = binding.root
        // The manager must exist before startActionMode or onBackPressed can use an action mode.
        actionModeManager = ActionModeManager(
            inflater.context,
            binding.actionBar
        )
        // setupInsets runs again whenever the dark status bar flag changes, which recomputes both
        // the content visibility and the inset handling.
        statusBarDarkBindable.addLifecycleObserverNotifying(
            viewLifecycleOwner,
            true,
        ) { setupInsets(binding) }
        // Tapping the header icon calls LoginManager.startLogin.
        binding.icon.setOnClickListener {
            LoginManager.startLogin()
        }
        attachContent(inflater, savedInstanceState, root)
        configureToolbar(binding.toolbar)
        onToolbarReady()
        // Registered last, so the elevation is applied after the toolbar is configured and again
        // whenever elevatedBindable changes.
        elevatedBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true, ::updateElevation)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Both icons are refreshed on each resume, so changes to busy or to the icon hooks appear
        // when the screen returns.
        updateNavigationIcon()
        updateEndIcon()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is bound here, once the view exists, because it writes into the inflated views
        // under viewLifecycleOwner.
        bindTitle()
    }

    private fun attachContent(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
        parent: View
    ) {
        // The content is created with this frame as its container and then added to it.
        parent.findViewById<FrameLayout>(R.id.toolbar_content_container)!!.let { frameLayout ->
            frameLayout.addView(onCreateContentView(inflater, frameLayout, savedInstanceState))
        }
    }

    fun finishActionMode() {
        // actionMode is cleared first, so later title updates no longer write to the finished
        // mode.
        actionMode = null
        actionModeManager?.finishActionMode()
    }

    private inner class ToolBarTitleBindableChangedCallback : () -> Unit {
        private fun updateTitle() {
            titleBindable?.let { titleBindable ->
                launch(Dispatchers.Main) {
                    binding?.subtitle?.text = titleBindable.value as CharSequence?
                    actionMode?.title = titleBindable.value as CharSequence?
                }
            }
        }

        /**
         * Invoked by the observer that bindTitle registers on the title bindable.
         */
        override fun invoke() = updateTitle()
    }
}
