/*
 * State and actions of the S-PIN edit screen for one purpose: set a first S-PIN, change it
 * (old PIN needed) or reset it. Field changes update uiState and check each field once it holds
 * four characters (four digits, confirmation equal to the new PIN), so the screen shows the
 * mistake and keeps its button disabled; saveSpin checks the fields again and, when they pass,
 * sends the request through SPinService. A user with no custom S-PIN yet gets SET, otherwise
 * CHANGE.
 */
package uk.co.obtenix.mybentley.spin.edit.ui.viewmodel

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.spin.data.SPinService
import uk.co.obtenix.mybentley.spin.data.model.SPINInputError
import uk.co.obtenix.mybentley.spin.data.model.SPin
import uk.co.obtenix.mybentley.spin.data.model.isValid
import uk.co.obtenix.mybentley.spin.edit.ui.SPINEditUiState
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

class SPinEditViewModel(purpose: Purpose, private val spinService: SPinService) : AndroidViewModel() {

    constructor(userAccountViewModel: UserAccountViewModel) : this(
        if (userAccountViewModel.account.spinService.isCustomSpinSet()) Purpose.CHANGE else Purpose.SET,
        userAccountViewModel.account.spinService,
    )

    enum class Purpose { SET, CHANGE, RESET }

    private val uiStateFlow = MutableStateFlow(emptyState(purpose))
    val uiState: StateFlow<SPINEditUiState> = uiStateFlow.asStateFlow()

    val purpose: Purpose get() = uiStateFlow.value.purpose

    var isLoading = false
        private set

    fun oldSpinChanged(value: String) = uiStateFlow.update { checkFilledInputs(it.copy(oldSpin = SPin(value))) }

    fun newSpinChanged(value: String) = uiStateFlow.update { checkFilledInputs(it.copy(newSPin = SPin(value))) }

    fun confirmSpinChanged(value: String) =
        uiStateFlow.update { checkFilledInputs(it.copy(newSPinConfirm = SPin(value))) }

    fun resetPinInputs() = uiStateFlow.update { emptyState(it.purpose) }

    fun leaveScreen() = resetPinInputs()

    /** A first S-PIN now exists, so a further edit on this screen is a change. */
    fun createSpin() = uiStateFlow.update { emptyState(Purpose.CHANGE) }

    suspend fun refresh(trigger: RefreshTrigger) = spinService.refresh(trigger)

    /**
     * Field mistakes are shown in uiState and nothing is sent; the result is then a success so
     * that no error dialog appears. A request error comes back as a Failure.
     */
    suspend fun saveSpin(): Result<Any, SDKError> {
        val state = checkInputs()
        uiStateFlow.value = state
        if (state.hasError) return Success(Unit)
        isLoading = true
        val error = try {
            when (state.purpose) {
                Purpose.SET -> spinService.setSpin(state.newSPin.rawValue)
                Purpose.CHANGE -> spinService.changePin(state.oldSpin.rawValue, state.newSPin.rawValue)
                Purpose.RESET -> spinService.setNewPin(state.newSPin.rawValue)
            }
        } finally {
            isLoading = false
        }
        return error?.let { Failure(it) } ?: Success(Unit)
    }

    /** Stores the new S-PIN in the biometric keychain, so later requests can be unlocked by biometrics. */
    suspend fun verifyWithBiometrics(
        context: Context,
        fragment: Fragment,
        promptInfo: BiometricPrompt.PromptInfo,
    ): Result<Any, SDKError> =
        BiometricAuthenticationManager.saveSpinToKeychain(context, uiStateFlow.value.newSPin, fragment, promptInfo)
            ?.let { Failure(it) } ?: Success(Unit)

    private fun checkInputs(state: SPINEditUiState = uiStateFlow.value): SPINEditUiState {
        return state.copy(
            oldSpinError = SPINInputError.OldSPINInvalid.takeIf { state.purpose == Purpose.CHANGE && !state.oldSpin.isValid },
            newSPinError = SPINInputError.NewSPINInvalid.takeIf { !state.newSPin.isValid },
            newSPinConfirmError = SPINInputError.PINSNotMatching.takeIf { state.newSPinConfirm != state.newSPin },
        )
    }

    /** The checks of checkInputs for the fields that hold four characters; a shorter field shows no error yet. */
    private fun checkFilledInputs(state: SPINEditUiState): SPINEditUiState {
        val checked = checkInputs(state)
        return checked.copy(
            oldSpinError = checked.oldSpinError.takeIf { state.oldSpin.rawValue.length == 4 },
            newSPinError = checked.newSPinError.takeIf { state.newSPin.rawValue.length == 4 },
            newSPinConfirmError = checked.newSPinConfirmError.takeIf { state.newSPinConfirm.rawValue.length == 4 },
        )
    }

    private fun emptyState(purpose: Purpose) = SPINEditUiState(purpose, SPin(), null, SPin(), null, SPin(), null)
}
