/*
 * Connects Android views to ValueBindables so that view properties follow bindable values while a
 * LifecycleOwner is active. Each public bind function registers a closure through the bindable's
 * lifecycle observer helpers. That closure calls a private apply function, which reads the
 * bindable's current value and writes it to the view. Hidden states always use View.GONE, so a
 * hidden view takes no layout space.
 */
package de.ixmevex.viewbinders

import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying

/**
 * Extension functions to bind views to ValueBindables.
 *
 * The binding functions are separated in two places:
 *
 * 1. The public `bind...` function that registers the observer.
 * 2. The private function that is called for changes with the name `apply<>`.
 *    This function gets the view and the bindable as parameters and is called when the bindable changes.
 */

// region visibility

fun View.bindVisibility(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<Boolean>) {
    // Passes true, as every single-bindable binding here does; the closure reads bindable.value
    // itself instead of receiving the value as a parameter.
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyVisibility(this, bindable)
    }
}

fun View.bindVisibilityInverted(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<Boolean>) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyVisibilityInverted(this, bindable)
    }
}

fun View.bindVisibility(
    lifecycleOwner: LifecycleOwner,
    bindable: ValueBindable<*>,
    transform: (View, Any?) -> Boolean,
) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyVisibilityTransformed(this, transform, bindable)
    }
}

fun View.bindVisibility(
    lifecycleOwner: LifecycleOwner,
    dependency1: ValueBindable<*>,
    dependency2: ValueBindable<*>,
    transform: (View, Any?, Any?) -> Boolean,
) {
    // One closure serves both registrations, so a change in either dependency recomputes
    // visibility from both current values.
    val binder = {
        applyVisibilityCombined(this, transform, dependency1, dependency2)
    }
    dependency1.addLifecycleObserverNotifying(lifecycleOwner, false, binder)
    // Only this second registration passes true, so any immediate notification that flag requests
    // runs the combined binder once, after both dependencies are observed.
    dependency2.addLifecycleObserverNotifying(lifecycleOwner, true, binder)
}

private fun applyVisibility(view: View, bindable: ValueBindable<Boolean>) {
    // For example, a false value sets GONE and a true value sets VISIBLE; INVISIBLE is never used.
    view.visibility = if (bindable.value) View.VISIBLE else View.GONE
}

private fun applyVisibilityInverted(view: View, bindable: ValueBindable<Boolean>) {
    view.visibility = if (!bindable.value) View.VISIBLE else View.GONE
}

private fun applyVisibilityTransformed(view: View, transform: (View, Any?) -> Boolean, bindable: ValueBindable<*>) {
    // The transform receives the view and the untyped value, and a true result shows the view.
    view.visibility = if (transform(view, bindable.value)) View.VISIBLE else View.GONE
}

private fun applyVisibilityCombined(
    view: View,
    transform: (View, Any?, Any?) -> Boolean,
    bindable1: ValueBindable<*>,
    bindable2: ValueBindable<*>
) {
    view.visibility = if (transform(view, bindable1.value, bindable2.value)) View.VISIBLE else View.GONE
}
// endregion

// region enabled

fun View.bindEnabled(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<Boolean>) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyEnabled(this, bindable)
    }
}

fun View.bindEnabledInverted(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<Boolean>) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyEnabledInverted(this, bindable)
    }
}

private fun applyEnabled(view: View, bindable: ValueBindable<Boolean>) {
    view.isEnabled = bindable.value
}

private fun applyEnabledInverted(view: View, bindable: ValueBindable<Boolean>) {
    view.isEnabled = !bindable.value
}
// endregion

// region text

fun TextView.bindText(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<*>) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyText(this, bindable)
    }
}

fun TextView.bindText(
    lifecycleOwner: LifecycleOwner,
    bindable: ValueBindable<*>,
    formatter: (View, Any?) -> CharSequence?,
) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyTextFormatted(this, formatter, bindable)
    }
}

fun TextView.bindText(
    lifecycleOwner: LifecycleOwner,
    dependency1: ValueBindable<*>,
    dependency2: ValueBindable<*>,
    formatter: (View, Any?, Any?) -> CharSequence?,
) {
    val binder = {
        applyTextCombinedFormatted(this, formatter, dependency1, dependency2)
    }
    // This uses the same pairing as the combined visibility binding: only the second dependency
    // passes true, so the formatter gets both values in a single call.
    dependency1.addLifecycleObserverNotifying(lifecycleOwner, false, binder)
    dependency2.addLifecycleObserverNotifying(lifecycleOwner, true, binder)
}

fun TextView.bindTextOrHide(
    lifecycleOwner: LifecycleOwner,
    bindable: ValueBindable<*>,
    hideOnBlank: Boolean = true,
    transform: (View, Any?) -> CharSequence?,
) {
    // Delegates to bind but ignores the value that bind passes, because applyTextOrHide reads
    // bindable.value and applies the transform itself.
    bind(lifecycleOwner, bindable) { textView, _ ->
        applyTextOrHide(transform, bindable, hideOnBlank, textView)
    }
}

private fun applyText(textView: TextView, bindable: ValueBindable<*>) {
    // The value must be a CharSequence or null; any other type, such as an Int, makes this cast
    // throw ClassCastException.
    textView.text = bindable.value as CharSequence?
}

private fun applyTextFormatted(textView: TextView, formatter: (View, Any?) -> CharSequence?, bindable: ValueBindable<*>) {
    textView.text = formatter.invoke(textView, bindable.value)
}

private fun applyTextCombinedFormatted(
    textView: TextView,
    formatter: (View, Any?, Any?) -> CharSequence?,
    bindable1: ValueBindable<*>,
    bindable2: ValueBindable<*>
) {
    textView.text = formatter.invoke(textView, bindable1.value, bindable2.value)
}

private fun applyTextOrHide(
    transform: (View, Any?) -> CharSequence?,
    bindable: ValueBindable<*>,
    hideOnBlank: Boolean,
    textView: TextView
) {
    val formattedValue = transform.invoke(textView, bindable.value)
    // A null result always hides the view, while blank text hides it only when hideOnBlank is set.
    // For example, if the transform returns "  ", the view is GONE with hideOnBlank true and shows
    // the spaces with false.
    if (formattedValue != null && !(hideOnBlank && formattedValue.isBlank())) {
        textView.text = formattedValue
        textView.visibility = View.VISIBLE
    } else {
        // The text is cleared as well as hidden, so the view keeps no previous value while it is
        // GONE.
        textView.text = ""
        textView.visibility = View.GONE
    }
}
// endregion

// region custom binder

fun <V : View> V.bind(
    lifecycleOwner: LifecycleOwner,
    bindable: ValueBindable<*>,
    binder: (V, Any?) -> Unit,
) {
    // Generic over V, so the binder receives the view as its own type, such as a TextView, without
    // a cast.
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        applyBinder(binder, this, bindable)
    }
}

private fun <V : View> applyBinder(binder: (V, Any?) -> Unit, view: V, bindable: ValueBindable<*>) {
    binder(view, bindable.value)
}
// endregion

// region custom lifecycle bindings

/**
 * Receive one call after all bindables are observed and one call whenever a value changes in one of the bindables.
 */
fun bindAll(lifecycleOwner: LifecycleOwner, vararg bindables: Bindable?, binder: () -> Unit) {
    // Null entries are skipped, so an empty or all-null argument list still gets the single direct
    // call below.
    bindables.forEach {
        it?.addLifecycleObserver(lifecycleOwner, binder)
    }
    // Called once directly after every registration, so the binder runs with the current values
    // before any change happens.
    binder()
}
// endregion
