/*
 * A base for dashboard modules whose view comes from a generated view binding. The viewBinding
 * helper builds a ViewBindingProperty around this module. createView then inflates through
 * viewCreator, and the module acts as its own view lifecycle owner.
 */
package uk.co.obtenix.mybentley.dashboard.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DefaultViewDashboardModule
import uk.co.obtenix.mybentley.ui.viewbinding.ViewBindingProperty
import uk.co.obtenix.mybentley.ui.viewbinding.ViewBound
import androidx.viewbinding.ViewBinding

abstract class BoundDashboardModule : DefaultViewDashboardModule(), ViewBound
{
    // Being lateinit, it must be assigned before createView runs; otherwise access throws.
    private lateinit var viewCreator: (inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) -> View

    /**
     * Subclasses declare it through viewBinding(...), whose property registers the view creator.
     */
    abstract val viewBinding: ViewBinding

    final override val binding: ViewBinding
        get() = viewBinding

    final override fun setViewCreator(viewCreator: (LayoutInflater, ViewGroup?, Boolean) -> View) {
        this.viewCreator = viewCreator
    }
    
    final override fun createView(parent: ViewGroup): View
    {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false, so the parent only supplies layout params and context, and the
        // caller adds the view.
        return viewCreator(inflater, parent, false)
    }
    
    // Reads through viewBinding, so it is only usable once the binding exists.
    val viewContext: Context
        get() = viewBinding.root.context
    
    fun <T : ViewBinding> viewBinding(viewBindingCreator: (LayoutInflater, ViewGroup?, Boolean) -> T): ViewBindingProperty<T> =
        ViewBindingProperty(this, viewBindingCreator)
    
    final override val viewLifecycleOwner: LifecycleOwner
        get() = this
}
