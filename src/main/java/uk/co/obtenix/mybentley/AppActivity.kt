/*
 * Base activity that sends back presses through a stack of registered listeners. A gesture
 * detector sees every touch and uses it to clear EditText focus and hide the keyboard on taps
 * outside the focused field or on scrolls; a second one opens the developer menu on a long press
 * while a gem-fragment listener is set and an account is signed in. onCreate runs the subclass
 * hook prepare, creates both detectors and hooks the shared back callback into the platform's
 * back dispatch. Touch events reach the detectors before normal dispatch; the press that opens the
 * developer menu is consumed, the views get the rest of it as a cancel.
 * onDestroy drops the detectors and the gem-fragment listener.
 */
package uk.co.obtenix.mybentley

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.CopyOnWriteArrayList
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.isPointVisibleOnScreen
import uk.co.obtenix.mybentley.util.hideKeyboard

abstract class AppActivity : AppCompatActivity() {
  /**
   * The newest listener sits at index 0 and is asked first. The copy-on-write list lets a listener
   * remove itself while the back handler is iterating over the list.
   */
  private val backPressedListeners: CopyOnWriteArrayList<OnBackPressedListener> = CopyOnWriteArrayList()

  private var gestureDetector: GestureDetector? = null

  private var focusGestureDetector: GestureDetector? = null

  private var showGemFragmentListener: OnShowGemFragmentListener? = null

  /** True from the long press that opened the developer menu until its finger lifts. */
  private var gemPress = false

  private val backPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      // firstOrNull stops at the first listener that returns true, so older listeners are not
      // asked once one handles the press. When no listener is registered or none handles it, the
      // activity finishes.
      val handled = backPressedListeners.firstOrNull { listener -> listener.onBackPressed() } != null

      if (!handled) {
        finish()
      }
    }
  }

  fun clearGestureDetector() {
    gestureDetector = null
  }

  protected open fun prepare() {}

  fun removeBackPressedListener(listener: OnBackPressedListener) {
    backPressedListeners.remove(listener)
  }

  fun setShowGemFragmentListener(listener: OnShowGemFragmentListener?) {
    showGemFragmentListener = listener
  }

  fun addBackPressedListener(listener: OnBackPressedListener) {
    // Adding a listener that is already registered keeps its position instead of creating a
    // duplicate.
    if (!backPressedListeners.contains(listener)) {
      backPressedListeners.add(0, listener)
    }
    backPressedCallback.isEnabled = true
  }

  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    // The detectors only observe the event; the return value comes from super, so views still
    // receive every touch, except the rest of the press that opened the developer menu: that is
    // consumed, and the views get it as a cancel.
    gestureDetector?.takeIf {
      showGemFragmentListener != null
    }?.onTouchEvent(event)
    focusGestureDetector?.onTouchEvent(event)
    if (gemPress) {
      gemPress = event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
      val cancel = MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }
      super.dispatchTouchEvent(cancel)
      cancel.recycle()
      return true
    }
    return super.dispatchTouchEvent(event)
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The subclass hook runs after super.onCreate and before the focus detector and back handling
    // are set up.
    prepare()
    // A long press anywhere opens the developer menu once an account is signed in; before, the
    // press is the login screen's, where a long press on Demo opens its mock-server screen.
    gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
      override fun onLongPress(e: MotionEvent) {
        if (LoginManager.currentUserAccount == null) return
        gemPress = true
        showGemFragmentListener?.showGemFragment()
      }
    })
    focusGestureDetector = GestureDetector(this, FocusGestureDetector())
    // The AndroidX dispatcher, bound to this activity's lifecycle, takes every back: the back
    // key's onBackPressed and, from API 33, the platform's back callback, which it registers
    // itself. A callback registered with the platform dispatcher directly is refused where the
    // window takes no back callbacks, and the press then never reached the listeners.
    onBackPressedDispatcher.addCallback(
        this,
        backPressedCallback,
    )
  }

  override fun onDestroy() {
    gestureDetector = null
    focusGestureDetector = null
    showGemFragmentListener = null
    super.onDestroy()
  }

  interface OnShowGemFragmentListener {
    fun showGemFragment()
  }

  private inner class FocusGestureDetector : GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning false leaves the tap unconsumed, so normal touch handling still sees it.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
      clearFocusIfOutside(e)
      return false
    }

    fun clearFocusIfOutside(event: MotionEvent) {
      currentFocus?.let { currentFocus ->
        if (event.action == MotionEvent.ACTION_UP && currentFocus is EditText) {
          val x = event.rawX.toInt()
          val y = event.rawY.toInt()
          // Focus is cleared only for taps that land outside the visible area of the focused
          // EditText.
          if (!currentFocus.isPointVisibleOnScreen(x, y)) {
            currentFocus.clearFocus()

            // The touchables of the whole view tree, narrowed to EditText, are checked so that a
            // tap landing on another field keeps the keyboard up for that field.
            val editTextList = currentFocus.rootView.touchables
                .filterIsInstance<EditText>()

            if (editTextList.isNotEmpty()) {
              for (editText in editTextList) {
                if (editText.isPointVisibleOnScreen(x, y)) {
                  // If point is on any visible EditText, we don't hide keyboard
                  return
                }
              }
            }

            currentFocus.hideKeyboard()
          }
        }
      }
    }

    /**
     * Any scroll hides the keyboard for the focused view without clearing its focus; returning
     * false leaves the scroll unconsumed.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
      currentFocus?.let { view ->
        view.hideKeyboard()
      }
      return false
    }
  }
}
