/*
 * Wraps an existing window callback so that touch input and focus changes can be observed without
 * changing how the window handles them. Every callback method forwards to the wrapped instance
 * with the same arguments and returns its result unchanged. Only touch dispatch and focus change
 * first notify the optional delegate. The delegate is read anew on each call, so it can be
 * attached or cleared at any time after the decorator is installed. While it is null, the
 * decorator behaves exactly like the wrapped callback.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * A `Window.Callback` that intercepts every touch event and focus change of the window,
 * reports them to the [RPAWindowEventDelegate] and forwards all calls to [concreteWindowCallback].
 */
class RPAWindowCallbackDecorator(val concreteWindowCallback: Window.Callback) : Window.Callback {

    /**
     * Receiver of the observed events. Both methods return Unit, so it sees each event before the
     * wrapped callback but cannot mark it as handled or alter the value returned to the window.
     */
    internal interface RPAWindowEventDelegate {
        /**
         * Will be called on every dispatchTouchEvent in the window
         * @see [Window.Callback.dispatchTouchEvent]
         */
        fun dispatchTouchEvent(event: MotionEvent)

        /**
         * Receives the same flag the window passes to onWindowFocusChanged, before the wrapped
         * callback gets it.
         */
        fun windowFocusChanged(hasFocus: Boolean)
    }

    /**
     * Null means events are only forwarded. Because it is internal, only code in this module can
     * attach an observer. The field is neither volatile nor synchronized.
     */
    internal var windowEventDelegate: RPAWindowEventDelegate? = null

    /**
     * This is a plain pass-through; like every method here without a delegate call, its result
     * comes straight from the wrapped callback.
     */
    override fun onSearchRequested(): Boolean {
        return concreteWindowCallback.onSearchRequested()
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return concreteWindowCallback.onWindowStartingActionMode(callback)
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return concreteWindowCallback.onSearchRequested(searchEvent)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return concreteWindowCallback.onWindowStartingActionMode(callback, type)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return concreteWindowCallback.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return concreteWindowCallback.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return concreteWindowCallback.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return concreteWindowCallback.dispatchPopulateAccessibilityEvent(event)
    }

    /**
     * The parameter is non-null, so the delegate always receives a real MotionEvent.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The delegate is notified before forwarding, so it observes every touch even when the
        // wrapped callback consumes the event.
        windowEventDelegate?.dispatchTouchEvent(event)
        // The returned boolean tells the window whether the event was handled, so it must come
        // from the wrapped callback for normal touch handling to continue.
        return concreteWindowCallback.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return concreteWindowCallback.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        concreteWindowCallback.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        concreteWindowCallback.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        concreteWindowCallback.onAttachedToWindow()
    }

    override fun onContentChanged() {
        concreteWindowCallback.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return concreteWindowCallback.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return concreteWindowCallback.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        concreteWindowCallback.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return concreteWindowCallback.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return concreteWindowCallback.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        concreteWindowCallback.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return concreteWindowCallback.onPreparePanel(featureId, view, menu)
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        concreteWindowCallback.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // This follows the same order as touch dispatch: the delegate runs first, then the wrapped
        // callback.
        windowEventDelegate?.windowFocusChanged(hasFocus)
        concreteWindowCallback.onWindowFocusChanged(hasFocus)
    }

}
