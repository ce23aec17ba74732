/*
 * Contract for a row inside an expandable group: the row inflates its own view binding under the
 * parent it is given.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler

import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * An item of an expandable group (a "row" of the group), meant to be shown if expanded.
 */
interface ExpandableItem {
    fun createBinding(parent: ViewGroup): ViewBinding
}
