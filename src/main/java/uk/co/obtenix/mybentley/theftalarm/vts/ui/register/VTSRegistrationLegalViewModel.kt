/*
 * Holds the legal step's state: an acceptance version string built from the default language's
 * locale, and an acceptance flag that starts false and that the fragment binds to.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindable
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.localeToString

class VTSRegistrationLegalViewModel : AndroidViewModel() {
    val itemName: String = VTSRegistrationViewModel.getDefaultLanguage().item.locale.localeToString()
    val termsAcceptedBindable: MutableBindable<Boolean> = bindable(false)
}
