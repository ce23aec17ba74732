/*
 * Carries one RHF action to the disclaimer screen, and confirmDisclaimer runs the supplied
 * callback on every call.
 */
package uk.co.obtenix.mybentley.rhf.ui.viewmodel

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class RHFDisclaimerViewModel(
    val action: RHFViewModel.Action,
    private val disclaimerConfirmedCallback: () -> Unit,
) : AndroidViewModel() {

    fun confirmDisclaimer() = disclaimerConfirmedCallback()
}
