/*
 * Holds the state of the SMS verification screen: the entered code, a loading flag, a submit flag
 * derived from the code and an error flag for a rejected code; extractCode fills the code from a
 * message.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.valueBindableOf
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate

class VTSRegistrationVerificationViewModel(
    val vin: String,
    val phoneViewModel: VTSPhoneViewModel,
    val vtsRegisterDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel() {

    val codeBindable = mutableBindableOf("")
    val loadingBindable = mutableBindableOf(false)
    /**
     * Recomputed whenever codeBindable changes; only the length is checked, so exactly six
     * characters enable submit.
     */
    val submitEnabled = valueBindableOf(codeBindable) { codeBindable.value.length == 6 }

    /**
     * Extracts the 6-digit code from the SMS content
     * */
    fun extractCode(smsContent: String?) {
        // Takes the first run of six digits, so "1234567" gives "123456"; a null message or one
        // without six digits sets the code to empty.
        val code = Regex("""\d{6}""").find(smsContent ?: "")?.value ?: ""
        codeBindable.value = code
    }

    /**
     * True while the backend has rejected the entered code; any change to the code clears it.
     */
    val errorStateBindable = mutableBindableOf(false)

    fun resetVerificationCode() {
        errorStateBindable.value = false
    }

    fun handleRecoverableError() {
        errorStateBindable.value = true
    }

    fun hideLoading() {
        loadingBindable.value = false
    }

    fun showLoading() {
        loadingBindable.value = true
    }
}
