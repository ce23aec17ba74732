/*
 * A contract for a lifecycle owner whose view is produced by a registered creator function and
 * which exposes one view binding.
 */
package uk.co.obtenix.mybentley.ui.viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

interface ViewBound : LifecycleOwner {
    val binding: ViewBinding
    val viewLifecycleOwner: LifecycleOwner
    fun setViewCreator(viewCreator: (LayoutInflater, ViewGroup?, Boolean) -> View)
}
