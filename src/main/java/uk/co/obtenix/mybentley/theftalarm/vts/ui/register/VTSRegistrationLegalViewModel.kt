/*
 * Holds the legal step's state: an acceptance version string built from the default language's
 * locale, and an acceptance flag that starts false and that the fragment binds to.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.bindable
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class VTSRegistrationLegalViewModel : AndroidViewModel() {
    val itemName: String = VTSRegistrationViewModel.localeToString(VTSRegistrationViewModel.getDefaultLanguage().item.locale)
    val termsAcceptedBindable: MutableBindable<Boolean> = bindable(false)
}
