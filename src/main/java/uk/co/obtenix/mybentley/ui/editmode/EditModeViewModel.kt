/*
 * Gives edit-mode view models an editMode flag that starts out false.
 */
package uk.co.obtenix.mybentley.ui.editmode

import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class EditModeViewModel : AndroidViewModel() {
    val editMode = mutableBindableOf(false)
}
