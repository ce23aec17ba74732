/*
 * Holds the state for the VTS name step: first name, last name and e-mail, seeded from saved
 * values, plus an isLoading flag set by startLoading and stopLoading. Derived flags are built from
 * these values. The saved constructor arguments stay as the fixed baseline that hasNameChanged and
 * hasEmailChanged compare against.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.name

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.toMutableBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegisterDelegate
import uk.co.obtenix.mybentley.util.kotlin.isValidEmail

class VTSNameViewModel(
    savedFirstName: String = "",
    savedLastName: String = "",
    savedEmail: String = "",
    val registerDelegate: VTSRegisterDelegate? = null
) : AndroidViewModel() {
    private val _firstName = savedFirstName.toMutableBindable()
    private val _lastName = savedLastName.toMutableBindable()
    private val _email = savedEmail.toMutableBindable()

    val firstName get() = _firstName
    val lastName get() = _lastName
    val email get() = _email

    private val _emailValidity = computedBindable(_email) { _email.value.isValidEmail() }
    val emailValidity get() = _emailValidity

    private val _isLoading = false.toMutableBindable()
    val isLoading get() = _isLoading

    /**
     * True only when both names are non-blank and at least one differs from its saved value.
     * Example: saved "Ann"/"Lee" and now "Ann"/"Li" gives true, while "Ann"/"" gives false.
     */
    val hasNameChanged: ValueBindable<Boolean> = computedBindable(firstName, lastName) {
        firstName.value.isNotBlank() && lastName.value.isNotBlank() &&
                (savedFirstName != firstName.value || savedLastName != lastName.value)
    }

    /**
     * False while isLoading is true, even if the e-mail is non-blank and differs from savedEmail.
     */
    val hasEmailChanged: ValueBindable<Boolean> = computedBindable(email, isLoading) {
        email.value.isNotBlank()
                && savedEmail != email.value
                && !isLoading.value
    }

    private val isFormFilled: ValueBindable<Boolean> = computedBindable(_firstName, _lastName, _email) {
        _firstName.value.isNotBlank() && _lastName.value.isNotBlank() && _email.value.isNotBlank()
    }

    /**
     * Example: all three fields filled while isLoading is true gives false.
     */
    val canSubmit: ValueBindable<Boolean> = computedBindable(_isLoading, isFormFilled) {
        !_isLoading.value && isFormFilled.value
    }

    fun stopLoading() {
        _isLoading.value = false
    }

    fun startLoading() {
        _isLoading.value = true
    }

}
