/*
 * The S-PIN entry dialog's state. The user types the PIN (or biometrics hand in the stored one);
 * once four digits are in, the flow's callback receives this view model and sends the request.
 * The flow then reports the outcome back: reset on success, wrong (the field is cleared and marked
 * invalid), lock until a time (a cool-down with a countdown), or cancel. The S-PIN service of the
 * signed-in account tells whether the user has to set a new S-PIN first.
 */
package uk.co.obtenix.mybentley.spin.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.observables.MillisecondCountDownBindable
import uk.co.obtenix.mybentley.spin.data.SPinService
import uk.co.obtenix.mybentley.spin.ui.SpinDialogUiState

class SpinViewModel(
    spinMessage: String,
    private val onSpinEntered: (SpinViewModel) -> Unit,
) : AndroidViewModel() {

    enum class SPINResult { SPIN_VALID, SPIN_INVALID, SPIN_CANCELED }

    enum class InputMethod { Keyboard, Biometric }

    private val coolDownEnd: MutableBindable<Instant?> = mutableBindableOf(null)

    private val uiStateFlow = MutableStateFlow(
        SpinDialogUiState(message = spinMessage, remainingTimeInMilliseconds = MillisecondCountDownBindable(coolDownEnd))
    )
    val uiState: StateFlow<SpinDialogUiState> = uiStateFlow.asStateFlow()

    val spinService: SPinService?
        get() = LoginManager.currentUserAccount?.spinService

    /** A user still on the default S-PIN has to set an own one before any PIN-protected action. */
    val isSpinResetRequired: Boolean
        get() = spinService?.isDefaultSpinSet() == true

    init {
        // The cool-down ends when the countdown reaches zero.
        viewModelScope.launch {
            CoolDownFilterFlow(uiStateFlow.value.remainingTimeInMilliseconds.asFlow())
                .collect { uiStateFlow.update { state -> state.copy(isCoolDownActive = false) } }
        }
    }

    fun onValueChange(value: String) {
        if (uiStateFlow.value.isLoading || uiStateFlow.value.isCoolDownActive) return
        val spin = value.filter(Char::isDigit).take(SPIN_LENGTH)
        uiStateFlow.update { it.copy(spin = spin, result = null) }
        if (spin.length == SPIN_LENGTH) submitSpin(InputMethod.Keyboard, spin)
    }

    fun submitSpin(inputMethod: InputMethod, spin: String) {
        uiStateFlow.update { it.copy(spin = spin, isLoading = true, result = null) }
        onSpinEntered(this)
    }

    /** The PIN that the request is sent with. */
    fun interpolate(): String = uiStateFlow.value.spin

    fun reset() = uiStateFlow.update { it.copy(isLoading = false, result = SPINResult.SPIN_VALID) }

    fun wrong() = uiStateFlow.update { it.copy(spin = "", isLoading = false, result = SPINResult.SPIN_INVALID) }

    fun lock(until: OffsetDateTime) {
        coolDownEnd.value = until.toInstant()
        spinService?.setCoolDownEndDate(until)
        uiStateFlow.update { it.copy(spin = "", isLoading = false, isCoolDownActive = true) }
    }

    fun cancel() = uiStateFlow.update { it.copy(isLoading = false, result = SPINResult.SPIN_CANCELED) }

    fun cancelSpinEntry() {
        if (uiStateFlow.value.result == null) cancel()
    }

    private companion object {
        const val SPIN_LENGTH = 4
    }
}
