/*
 * Keeps an EditText and a MutableBindable<String> in step, using a text watcher in one direction
 * and addLifecycleObserverNotifying in the other.
 */
package uk.co.obtenix.mybentley.observables

import android.text.Editable
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import uk.co.obtenix.mybentley.util.SimpleTextWatcher

/**
 * Bind an editText with a bindable
 * i.e. changes to the editText will be pushed up to the bindable and vice versa
 */
fun EditText.bindEditText(viewLifecycleOwner: LifecycleOwner, bindable: MutableBindable<String>) {
    addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            bindable.value = s.toString()
        }
    })

    bindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
        val text = bindable.value

        // Skipping equal text stops setText from firing afterTextChanged and writing the same
        // value back. It also avoids resetting the cursor while the user types.
        if (text != editableText.toString()) setText(text)
    }
}
