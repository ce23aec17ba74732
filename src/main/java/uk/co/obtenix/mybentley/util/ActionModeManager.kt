/*
 * Runs a contextual action bar inside a caller-supplied ActionBarContextView. startActionMode ends
 * any running mode and builds an ActionModeImpl. It asks the callback through create() whether to
 * go ahead, then records the mode as active, binds it to the view and shows the view, animated or
 * not. Each ActionModeImpl reads and writes title, subtitle and custom view directly on the shared
 * context view. A mode finishes only while it is still the manager's active mode, and finishing
 * hides the view and clears the active mode, so at most one mode drives the view.
 */
package uk.co.obtenix.mybentley.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionBarContextView
import java.lang.ref.WeakReference

/**
 * Manages Action Mode.
 *
 * @property context [Context] instance.
 * @property contextView [ActionBarContextView] instance.
 */
@SuppressLint("RestrictedApi", "ObsoleteSdkInt")
class ActionModeManager(
    private val context: Context,
    private val contextView: ActionBarContextView
) {

    companion object

    /**
     * [ActionMode] instance.
     */
    private var activeActionMode: ActionMode? = null

    init {

        // The view stays hidden from construction until a mode starts; INVISIBLE keeps its layout
        // space reserved.
        contextView.visibility = View.INVISIBLE
    }

    /**
     * Finish the active Action Mode.
     */
    fun finishActionMode() {

        // This goes through the mode's own finish(), which does nothing unless that mode is still the
        // active one, so a second call has no effect.
        activeActionMode?.finish()
    }

    /**
     * Returns [activeActionMode].
     */
    val actionMode get() = activeActionMode

    /**
     * Returns [contextView].
     */
    fun getContextView() = contextView

    /**
     * Check if Action Mode is currently active.
     *
     * @return [Boolean].
     */
    fun hasActionMode() = activeActionMode != null

    /**
     * Set [activeActionMode].
     *
     * @param mode [ActionMode] instance, or null.
     */
    @JvmName("updateActiveActionMode")
    fun setActiveActionMode(mode: ActionMode?) {

        activeActionMode = mode
    }

    /**
     * Animate the context view.
     *
     * @param isShow [Boolean]: `true` if should show, `false` otherwise.
     */
    fun animateContextView(isShow: Boolean) {

        val animator = if (isShow) {

            // Showing animates over 200 ms and hiding over 100 ms.
            contextView.setupAnimatorToVisibility(View.VISIBLE, 200)
        } else {

            contextView.setupAnimatorToVisibility(View.INVISIBLE, 100)
        }

        animator.start()
    }

    /**
     * Set the visibility of the context view.
     *
     * @param isShow [Boolean]: `true` if should show, `false` otherwise.
     */
    fun setContextViewVisible(isShow: Boolean) {

        if (isShow) {

            contextView.visibility = View.VISIBLE
        } else {

            contextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Start an Action Mode.
     *
     * @param callback [ActionMode.Callback] instance.
     * @param isAnimated [Boolean]: `true` if should be animated, `false` otherwise.
     *
     * @return [ActionMode] instance, or null if it was not created. You can use this object to
     * finish the action mode early.
     */
    fun startActionMode(
        callback: ActionMode.Callback,
        isAnimated: Boolean = true
    ): ActionMode? {

        // Any earlier mode is finished first; its finish() also resets the active mode to null.
        activeActionMode?.finish()

        contextView.killMode()

        // The mode builds its menu and inflater from the context view's own context, not from the
        // manager's context field.
        val actionMode = ActionModeImpl(contextView.context, callback)

        // If create() returns false, nothing is shown or stored and null is returned, and the
        // earlier mode has already been finished.
        if (actionMode.create()) {

            // The mode must be stored as active before invalidate() runs, because invalidate()
            // returns at once for any mode that is not the active one.
            activeActionMode = actionMode
            actionMode.invalidate()
            contextView.initForMode(actionMode)
            if (isAnimated) {

                animateContextView(true)
            } else {

                setContextViewVisible(true)
            }
            contextView.sendAccessibilityEvent(32)

            return actionMode
        }

        return null
    }

    /**
     * [ActionMode] extension which allows for an [ActionMode.Callback].
     *
     * @property context [Context] instance.
     * @property callback [ActionMode.Callback] instance.
     */
    inner class ActionModeImpl(
        private val context: Context,
        private val callback: ActionMode.Callback

    ) :
        ActionMode(), MenuBuilder.Callback {

        /**
         * [MenuBuilder] instance.
         */
        private val menu = MenuBuilder(context).apply {

            // Registering this mode as the menu's callback routes item selections and menu mode
            // changes to onMenuItemSelected and onMenuModeChange below.
            setCallback(this@ActionModeImpl)
            setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        /**
         * Action Mode custom [View].
         */
        private var customView: WeakReference<View>? = null

        /**
         * Finishes this Action Mode if it is the active one.
         */
        override fun finish() {

            // A stale mode, one replaced by a later start, fails this check and leaves the view
            // and the newer mode untouched.
            if (actionMode == this) {

                callback.onDestroyActionMode(this)
                animateContextView(false)
                contextView.closeMode()
                // The active mode is cleared last, so the callback's onDestroyActionMode still
                // runs while this mode is the active one.
                setActiveActionMode(null)
            }
        }

        /**
         * The view is held weakly, so this returns null once the view has been collected or if no
         * view was set.
         */
        override fun getCustomView(): View? = customView?.get()

        override fun getMenu(): Menu = menu

        /**
         * A new inflater is created on every call.
         */
        override fun getMenuInflater(): MenuInflater = SupportMenuInflater(context)

        /**
         * Returns the subtitle of the context view.
         */
        override fun getSubtitle(): CharSequence? = contextView.subtitle

        /**
         * Returns the title of the context view.
         */
        override fun getTitle(): CharSequence = contextView.title

        /**
         * Lets the callback prepare the menu again while this Action Mode is active.
         */
        override fun invalidate() {

            // A finished or replaced mode is ignored here, so late menu changes cannot touch a
            // view that now belongs to another mode.
            if (actionMode != this) {

                return
            }

            menu.stopDispatchingItemsChanged()

            // The finally block restarts the item dispatch even if the callback throws, so every stop
            // is paired with a start.
            try {

                callback.onPrepareActionMode(this, menu)
            } finally {

                menu.startDispatchingItemsChanged()
            }
        }

        /**
         * Returns whether the title of the context view is optional.
         */
        override fun isTitleOptional(): Boolean = contextView.isTitleOptional

        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {

            return callback.onActionItemClicked(this, item)
        }

        override fun onMenuModeChange(menu: MenuBuilder) {

            invalidate()
            contextView.showOverflowMenu()
        }

        override fun setCustomView(view: View) {

            contextView.setCustomView(view)
            // The view goes to the shared context view, and only a weak reference is kept here.
            customView = WeakReference(view)
        }

        /**
         * Sets the subtitle of the context view.
         */
        override fun setSubtitle(subtitle: CharSequence?) {

            contextView.subtitle = subtitle
        }

        /**
         * Sets the subtitle of the context view from a string resource.
         */
        override fun setSubtitle(resId: Int) {

            // The resource is resolved through the context with no format arguments and then
            // applied through setSubtitle, just like a literal subtitle.
            setSubtitle(context.getString(resId))
        }

        /**
         * Sets the title of the context view.
         */
        override fun setTitle(title: CharSequence?) {

            contextView.title = title
        }

        /**
         * Sets the title of the context view from a string resource.
         */
        override fun setTitle(resId: Int) {

            setTitle(context.getString(resId))
        }

        override fun setTitleOptionalHint(titleOptional: Boolean) {

            // The base class records the hint, and the context view receives it as well.
            super.setTitleOptionalHint(titleOptional)
            contextView.setTitleOptional(titleOptional)
        }

        /**
         * Create the ActionBar for the Action Mode.
         *
         * @return [Boolean].
         */
        fun create(): Boolean {

            menu.stopDispatchingItemsChanged()
            try {

                // The callback's Boolean is returned unchanged and decides in startActionMode
                // whether the mode is shown at all.
                return callback.onCreateActionMode(this, menu)
            } finally {

                menu.startDispatchingItemsChanged()
            }
        }
    }
}
