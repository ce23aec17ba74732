/*
 * Extension helpers that size, pad, tint and bind Android views, mostly around system-bar and
 * keyboard (IME) insets. Inset helpers hand a view to the Insetter library, which reapplies
 * margins or padding on each insets pass. The keyboard helpers either move a view with
 * translationY while the IME animates (API 30+), or rewrite its margin or padding when insets
 * arrive. The remaining helpers set up tabs, margins, tints and text listeners for callers in the
 * UI layer.
 */
package uk.co.obtenix.mybentley.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.WindowInsetsController
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.applyInsetter
import kotlin.math.roundToInt

fun Int.dpToPx(context: Context): Int {
    // Scales by densityDpi over the 160 baseline and rounds: on a screen with a densityDpi of 320,
    // 10 becomes 20 px.
    return (this * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
}

fun WindowInsetsCompat.isImeVisible(): Boolean {
    // Any nonzero bottom IME inset counts as visible.
    return getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
}

fun View.isPointVisibleOnScreen(x: Int, y: Int): Boolean {
    val outRect = Rect()
    // The rectangle is in root-view coordinates, so x and y must be given in the same space.
    getGlobalVisibleRect(outRect)
    return outRect.contains(x, y)
}

fun View.applySystemBarsPadding() {
    // Applies IME and navigation-bar insets as margins, not padding.
    applyInsetter { type(ime = true, navigationBars = true) { margin() } }
}

fun View.applyPaddingInsets() {
    applyInsetter { type(ime = true, navigationBars = true) { padding() } }
}

fun RecyclerView.applyRecyclerViewPaddingInsets() {
    // Lets list items scroll into the inset padding instead of being clipped above it.
    this.clipToPadding = false

    applyInsetter {
        type(ime = true, navigationBars = true) {
            padding()
        }
    }
}

fun View.applyTopPaddingInsets() {
    applyInsetter {
        type(
            statusBars = true,
            displayCutout = true
        ) { padding() }
    }
}

fun View.applyTopMarginInsets() {
    applyInsetter { type(statusBars = true, displayCutout = true) { margin() } }
}

fun EditText.clearBackgroundTint() = background.setColorFilter(PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN))

fun View.clearLightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
       // The mask limits the change to the light-status-bar bit; passing 0 clears it and leaves
       // other appearance flags as they are.
       windowInsetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    } else {
        @Suppress("DEPRECATION")
       systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

fun View.setLightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
       windowInsetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    } else {
        @Suppress("DEPRECATION")
       systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

fun Group.setGroupAlpha(alpha: Float) {
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id)?.alpha = alpha
    }
}

fun EditText.setBackgroundTint(@ColorRes color: Int) {
    background.colorFilter = PorterDuffColorFilter(
            ResourcesCompat.getColor(resources, color, null),
            PorterDuff.Mode.SRC_ATOP
    )
}

fun ViewPager2.setupTabTitles(adapter: FragmentStateAdapter, tabLayout: TabLayout, getPageTitle: (position: Int) -> CharSequence) {
    setAdapter(adapter)
    isSaveEnabled = false
    // Keeps every other page attached: 4 pages give a limit of 3; 0 or 1 page gives -1, the
    // ViewPager2 default.
    offscreenPageLimit = if (adapter.itemCount > 1) adapter.itemCount - 1 else -1
    TabLayoutMediator(tabLayout, this) { tab, position ->
        tab.text = getPageTitle(position)
    }.attach()
}

/** Returns a copy made from the constant state; the tint is applied to the copy. */
fun Drawable.tintedDrawableCopy(context: Context, @ColorRes color: Int): Drawable? {
    val state = constantState
    val copy = state?.newDrawable()?.mutate()
    copy?.setTint(ContextCompat.getColor(context, color))
    return copy
}

fun View.setMargins(
    start: Int = -1,
    top: Int = -1,
    end: Int = -1,
    bottom: Int = -1
) {
    // Reassigning layoutParams requests a new layout; the cast throws if the parent does not use
    // margin params.
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        // -1 means leave this side unchanged, so -1 itself cannot be set as a margin.
        if (start != -1)
            marginStart = start
        if (top != -1)
            topMargin = top
        if (end != -1)
            marginEnd = end
        if (bottom != -1)
            bottomMargin = bottom
    }
}

/** Reports the current IME height in pixels on every step of an insets animation. */
fun View.setImeProgressCallback(body: (Int) -> Unit) {
    // DISPATCH_MODE_STOP keeps the callback from being passed on to child views.
    setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(DISPATCH_MODE_STOP) {
        override fun onProgress(
            insets: WindowInsets,
            animations: MutableList<WindowInsetsAnimation>
        ): WindowInsets {
            body(insets.getInsets(WindowInsets.Type.ime()).bottom)
            return insets
        }
    })
}

fun keepViewAboveIme(bindingRootView: View, translatedView: View, additionalMargin: Float) {
    // WindowInsetsAnimation exists only from API 30, so older devices take the second branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        translatedView.setImeProgressCallback { imeHeight ->
            val difference = (imeHeight.toFloat() + additionalMargin) - (bindingRootView.bottom - translatedView.bottom)
            if (difference > 0) {
                translatedView.translationY = -difference
            } else {
                translatedView.translationY = 0f
            }
        }
    } else {
        Insetter.builder()
            .setOnApplyInsetsListener { inputDialog, insets, initialState ->
                val imePadding = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom + initialState.margins.bottom
                // Below API 30 the view jumps to its new bottom margin instead of following the
                // animation.
                inputDialog.setMargins(bottom = imePadding)
            }
            .applyToView(translatedView)
    }
}

fun EditText.addAfterTextChangedListener(afterTextChanged: (str: String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable becomes the string "null" through Kotlin's nullable toString.
            afterTextChanged(s.toString())
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })
}

fun View.applyBottomPaddingForIme(additionalBottomPadding: Int) {
    Insetter.builder()
        .setOnApplyInsetsListener { view, insets, initialState ->
            val imePadding = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom + initialState.paddings.bottom + additionalBottomPadding
            // Only bottom padding changes; left, top and right keep their current values.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, imePadding)
        }
        .applyToView(this)
}

fun View.applyTopMarginForIme(additionalTopMargin: Int) {
    Insetter.builder()
        .setOnApplyInsetsListener { view, insets, initialState ->
            val imePadding =  initialState.margins.top + insets.getInsets(WindowInsetsCompat.Type.ime()).top + additionalTopMargin
            // Only the top margin is set; the other sides stay as they are.
            view.setMargins(top = imePadding)
        }
        .applyToView(this)
}

fun TextView.bindTextToValue(viewLifecycleOwner: LifecycleOwner, bindable: ValueBindable<String?>) {
    // Passing true runs the observer at once, so the current value is shown right away.
    bindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
        // Null values leave the previous text in place rather than clearing it.
        bindable.value?.let { setText(it) }
    }
}
