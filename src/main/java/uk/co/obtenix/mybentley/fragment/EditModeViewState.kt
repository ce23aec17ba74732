/*
 * Abstract edit-mode view state: an optional current value plus mutable bindable flags for whether
 * editing is allowed and whether saving is in progress.
 */
package uk.co.obtenix.mybentley.fragment

import de.ixmevex.bindables.MutableBindable

/** This class describes the contents of the object that implements the view state logic
 * that relates to edit mode.
 */

abstract class EditModeViewState<T> {
        abstract val value: T?
        abstract val editable: MutableBindable<Boolean>
        abstract val saving: MutableBindable<Boolean>
}
