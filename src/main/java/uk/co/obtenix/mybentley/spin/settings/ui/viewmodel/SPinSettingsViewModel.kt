/*
 * Builds the S-PIN settings screen state: a list of entries, each with a formatted title and its
 * edit fragment, plus a biometric availability flag. Titles come from mapping each edit purpose to
 * a string resource. The user-defined S-PIN, the login state and the user account are all read
 * through the injected UserAccountViewModel. A `validateSPin` call passes the entered S-PIN on to
 * the user-defined S-PIN for checking.
 */
package uk.co.obtenix.mybentley.spin.settings.ui.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.spin.edit.ui.SPinEditFragment
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.util.kotlin.formatString

class SPinSettingsViewModel(private val userAccountViewModel: UserAccountViewModel) : AndroidViewModel() {

    /**
     * Built once during construction, from the current S-PIN state and login flag.
     */
    private val uiState = MutableStateFlow(buildUiState())

    init {
        observeSpinExists()
    }

    fun getUiState(): StateFlow<SpinSettingsUIState> = uiState

    private fun observeSpinExists() {
        userAccountViewModel.account.spinService.spinVersionReadOnly.onEach { exists ->
            uiState.update { buildUiState(exists) }
        }.launchIn(viewModelScope)
    }

    /**
     * The default reads the current value of the S-PIN-exists state. The flag is true only if the
     * device offers biometrics and an S-PIN exists to check against. For example, with no
     * biometrics or no S-PIN yet, it is false. Each call creates new view models and fragments.
     */
    private fun buildUiState(userDefinedSPinExists: Boolean = userAccountViewModel.account.spinService.isCustomSpinSet()) =
        SpinSettingsUIState(buildItems(), BiometricAuthenticationManager.checkIsBiometricAuthenticationAvailable(ApplicationContextProvider.applicationContext) && userDefinedSPinExists)

    // The reset entry is only listed while the login state flag is set
    private fun buildItems() = listOfNotNull(
        SPinEditViewModel(userAccountViewModel).let { SPinSettingsItem(it.purpose.getPurposeTitleRes().formatString(), SPinEditFragment.newInstance(it)) },
        SPinSettingsItem(
            SPinEditViewModel.Purpose.RESET.getPurposeTitleRes().formatString(),
            SPinEditFragment.newInstance(SPinEditViewModel(SPinEditViewModel.Purpose.RESET, userAccountViewModel.account.spinService))
        ).takeIf { userAccountViewModel.loginState.value == true }
    )

    /**
     * The value returned by the log call is thrown away, so the result is whatever `validate`
     * returns for the given S-PIN.
     */
    suspend fun validateSPin(sPin: String) = L.logDebug { "validateSPin(): Validating S-Pin!" }.let {
        userAccountViewModel.account.spinService.validateSpin(sPin)
    }

    /**
     * The `when` must cover every purpose. Adding a purpose means adding its title string resource
     * here.
     */
    @StringRes
    private fun SPinEditViewModel.Purpose.getPurposeTitleRes() = when (this) {
        SPinEditViewModel.Purpose.RESET -> R.string.spin_settings_reset
        SPinEditViewModel.Purpose.SET -> R.string.spin_settings_set
        SPinEditViewModel.Purpose.CHANGE -> R.string.spin_settings_change
    }
}
