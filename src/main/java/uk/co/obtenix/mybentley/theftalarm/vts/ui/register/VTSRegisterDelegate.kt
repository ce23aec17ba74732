/*
 * Lets registration screens move to another step or go back.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

interface VTSRegisterDelegate {

    fun goToItem(item: VTSRegistrationFragmentItem)

    fun navigateBack()
}
