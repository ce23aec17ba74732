/*
 * A property delegate that creates a view binding when its owner inflates its view, and returns
 * that binding until the owner's view lifecycle is destroyed. Construction registers inflate as
 * the owner's view creator. inflate stores the binding and starts observing, and the observer
 * clears the binding again.
 */
package uk.co.obtenix.mybentley.ui.viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingProperty<T: ViewBinding>(
        private val viewBound: ViewBound,
        private val bindingCreator: (LayoutInflater, ViewGroup?, Boolean) -> T
) : ReadOnlyProperty<ViewBound, T>
{
    private var binding: T? = null
    private val lifecycleObserver = BindingLifecycleObserver()

    init {
        viewBound.setViewCreator(::inflate)
    }

    /**
     * Reading throws before inflate has run, or after the binding was cleared.
     */
    override fun getValue(thisRef: ViewBound, property: KProperty<*>) : T
            = binding ?: throw IllegalStateException("Called get without creating viewBinding first")

    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean) : View {
        val newBinding = bindingCreator(inflater, parent, attachToRoot)
        binding = newBinding
        // The owner's view lifecycle must exist when inflation happens.
        viewBound.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        return newBinding.root
    }

    fun setBinding(newBinding: T?) { binding = newBinding }

    private inner class BindingLifecycleObserver: LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // The observer unregisters itself so a later inflate can add it afresh.
                source.lifecycle.removeObserver(this)
                this@ViewBindingProperty.setBinding(null)
            }
        }
    }
}
