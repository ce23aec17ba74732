/*
 * Binds views to bindables for a lifecycle owner. Check boxes and material switches take their
 * checked state from a Boolean value. Text views take their text either from format() or from a
 * caller-supplied formatter. Each binding hands an update block to bind or to
 * addLifecycleObserverNotifying, and that block rewrites the view state from the bindable.
 */
package uk.co.obtenix.mybentley.observables

import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.materialswitch.MaterialSwitch
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bind

fun CheckBox.bindCheckBox(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<*>) {
    bind(lifecycleOwner, bindable) { view, _ -> updateCheckBox(view, bindable) }
}

fun MaterialSwitch.bindMaterialSwitch(lifecycleOwner: LifecycleOwner, bindable: ValueBindable<*>) {
    bind(lifecycleOwner, bindable) { view, _ -> updateMaterialSwitch(view, bindable) }
}

private fun updateMaterialSwitch(checkbox: MaterialSwitch, bindable: ValueBindable<*>) {
    // The value must be a non-null Boolean; anything else makes the cast throw.
    checkbox.isChecked = bindable.value as Boolean
}

private fun updateCheckBox(checkbox: CheckBox, bindable: ValueBindable<*>) {
    checkbox.isChecked = bindable.value as Boolean
}

fun TextView.bindText(lifecycleOwner: LifecycleOwner, bindable: FormattingBindable) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        updateText(this, bindable)
    }
}

fun TextView.bindFormattedText(
    lifecycleOwner: LifecycleOwner,
    bindable: FormattingBindable,
    formatter: (TextView) -> CharSequence?
) {
    bindable.addLifecycleObserverNotifying(lifecycleOwner, true) {
        // The bindable only decides when to update; the text comes from formatter, which receives
        // the view itself.
        updateFormattedText(this, formatter)
    }
}

private fun updateText(view: TextView, bindable: FormattingBindable) {
    view.text = bindable.format()
}

private fun updateFormattedText(view: TextView, formatter: (TextView) -> CharSequence?) {
    view.text = formatter(view)
}
