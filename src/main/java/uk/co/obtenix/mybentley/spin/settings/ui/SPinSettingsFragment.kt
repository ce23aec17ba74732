/*
 * Shows the S-PIN settings screen in Compose as a list of entries taken from the view model's UI
 * state, where each entry opens its own fragment, followed by a biometrics switch row. The view
 * model is held in restorable fragment state and is assigned through newInstance. Tapping the
 * switch row goes through onToggleClicked to setSpinEnabled with the opposite of the stored
 * preference. Turning on resets the biometric preferences and runs the S-PIN flow, which hands the
 * entered S-PIN to the view model; turning off disables biometrics and records the refusal. The
 * switch never changes anything itself and only mirrors Preferences.isSPinBiometricsEnabled.
 */
package uk.co.obtenix.mybentley.spin.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.widgets.BentleySimpleActionListItem
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.errorhandling.BiometricKeychainAppError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.spin.settings.ui.viewmodel.SPinSettingsViewModel
import uk.co.obtenix.mybentley.spin.settings.ui.viewmodel.SpinSettingsUIState
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithAlternateVerifier
import uk.co.obtenix.mybentley.spin.ui.rememberSPINFlowScope
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.stringWithArgs

class SPinSettingsFragment : BaseFragment() {

    /**
     * The value is stored through restorableState under a key built from the view model's simple
     * class name. In the code shown, newInstance is the only place that assigns it, so the
     * fragment should be created through newInstance.
     */
    private var viewModel: SPinSettingsViewModel by restorableState(
        "viewModel<${SPinSettingsViewModel::class.simpleName}>",
    )

    companion object {
        fun newInstance(viewModel: SPinSettingsViewModel) = SPinSettingsFragment().apply {
            this.viewModel = viewModel
        }
    }

    override var title: String? = stringWithArgs(R.string.spin_settings_screen_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = bentleyComposeViewForBaseFragment(inflater = inflater) {
        ScreenContent()
    }

    @Composable
    private fun ScreenContent() {
        // collectAsState subscribes to the view model's uiState, so the list recomposes on every
        // emission. The State object is passed down as it is, and its value is read inside the
        // lazy list builder.
        val uiState = viewModel.getUiState().collectAsState()
        val presenting = LocalUIPresenting.current
        // This may be null. showSpinFlow is an extension on the nullable type, so a null scope is
        // handed on unchanged rather than checked here.
        val spinFlowPresenting = rememberSPINFlowScope()
        ToolbarContent(
            title = composeString(id = R.string.spin_settings_toolbar_title),
        ) {
            SettingsContent(
                uiState = uiState,
                presenting = presenting,
                fragment = this@SPinSettingsFragment,
                spinFlowPresenting = spinFlowPresenting,
            )
        }
    }

    @Composable
    private fun SettingsContent(
        uiState: State<SpinSettingsUIState>,
        presenting: UIPresenting,
        fragment: SPinSettingsFragment,
        spinFlowPresenting: SPINFlowPresenting?,
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .background(BentleyTheme.colors.screenBackground),
        ) {
            populateList(uiState, presenting, fragment, spinFlowPresenting)
        }
    }

    private fun LazyListScope.populateList(
        uiState: State<SpinSettingsUIState>,
        presenting: UIPresenting,
        fragment: SPinSettingsFragment,
        spinFlowPresenting: SPINFlowPresenting?,
    ) {
        // Each item in the current state becomes one row. The tap is wrapped in
        // NotificationUtil.runIfNotRestricted, so the item's fragment is presented only when that
        // check runs the block.
        items(items = uiState.value.items) { item ->
            BentleySimpleActionListItem(
                title = item.title,
                onClick = {
                    NotificationUtil.runIfNotRestricted {
                        presenting.pushFragment(item.fragment)
                    }
                },
            )
        }

        // When the availability flag is false, the list holds only the state's items, with no
        // switch row and no trailing spacer.
        if (uiState.value.isBiometricAuthAvailable) {
            item {
                ToggleItem(
                    fragment = fragment,
                    presenting = presenting,
                    spinFlowPresenting = spinFlowPresenting,
                )
            }

            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

    @Composable
    private fun ToggleItem(
        fragment: SPinSettingsFragment,
        presenting: UIPresenting,
        spinFlowPresenting: SPINFlowPresenting?,
    ) {
        // observeAsState ties the switch to the stored preference. When setSpinEnabled updates
        // Preferences.isSPinBiometricsEnabled, this row recomposes with the new value.
        val preferenceState = Preferences.isSPinBiometricsEnabled.observeAsState()
        BentleySimpleActionListItem(
            title = composeString(R.string.spin_settings_biometrics_label),
            icon = { SwitchContent(isActive = preferenceState) },
            onClick = {
                onToggleClicked(
                    fragment = fragment,
                    presenting = presenting,
                    spinFlowPresenting = spinFlowPresenting,
                    preferenceState = preferenceState,
                )
            },
        )
    }

    @Composable
    private fun SwitchContent(
        isActive: State<Boolean>,
    ) {
        // Passing a null onCheckedChange makes the switch display-only, so every toggle goes
        // through the row's onClick.
        BentleySwitch(
            checked = isActive.value,
            onCheckedChange = null,
        )
    }

    private fun onToggleClicked(
        fragment: SPinSettingsFragment,
        presenting: UIPresenting,
        spinFlowPresenting: SPINFlowPresenting?,
        preferenceState: State<Boolean>,
    ) {
        // The direction is derived from the stored value. If the preference is true, turnOn is
        // false and the disable path runs. If it is false, turnOn is true and the S-PIN flow
        // starts.
        fragment.setSpinEnabled(
            turnOn = !preferenceState.value,
            uiPresenting = presenting,
            spinFlowPresenting = spinFlowPresenting,
        )
    }

    // Asks for the S-PIN; shows an error banner when biometric authentication is not available.
    fun SPINFlowPresenting?.showSpinFlow() {
        // The success handler clears the back stack and then shows an SPIN-group banner only
        // when biometric authentication is not available on the device. Both steps use this
        // fragment's uIPresenting through safe calls, so they are skipped when it is null. A
        // flow passes the entered S-PIN to viewModel.validateSPin as its request, whose MBB error
        // the MBB verifier sorts (a wrong S-PIN stays in the dialog).
        this?.presentSPINFlowWithAlternateVerifier(
            spinMessage = stringWithArgs(R.string.spin_flow_success_message),
            failureDialogTitle = stringWithArgs(R.string.spin_biometrics_not_enabled_message),
            handleSuccess = {
                if (!BiometricAuthenticationManager
                    .checkIsBiometricAuthenticationAvailable(ApplicationContextProvider.applicationContext)
                ) {
                    this@SPinSettingsFragment.uiPresenting?.clearBackStack()
                    this@SPinSettingsFragment.uiPresenting?.presentSdkError(
                        title = stringWithArgs(R.string.spin_biometrics_not_enabled_message),
                        error = BiometricKeychainAppError.AuthenticationNotEnabled,
                        group = BannerGroup.SPIN,
                    )
                }
            },
            performRequest = { spin ->
                viewModel.validateSPin(spin)
            },
        )
    }

    // Turning off only updates the preferences when disabling biometrics reported no error.
    fun setSpinEnabled(
        turnOn: Boolean,
        uiPresenting: UIPresenting?,
        spinFlowPresenting: SPINFlowPresenting?,
    ) {
        if (turnOn) {
            // Both flags are reset before the flow starts, so the switch reads off while it runs.
            // Nothing in this file sets isSPinBiometricsEnabled to true.
            Preferences.isSPinBiometricsEnabled.value = false
            Preferences.isBioMetricAuthenticationRefusedByUser.value = false
            spinFlowPresenting.showSpinFlow()
        } else {
            // disableBiometricsAuthentication returns a nullable error. A non-null error is shown
            // as a banner on the given uiPresenting, and neither preference changes, so the switch
            // keeps showing on.
            BiometricAuthenticationManager
                .disableBiometricsAuthentication(ApplicationContextProvider.applicationContext)
                ?.let { error ->
                    uiPresenting?.presentSdkError(
                        title = stringWithArgs(R.string.spin_biometrics_disable_error),
                        error = error,
                        group = BannerGroup.SPIN,
                    )
                }
                ?: run {
                    // The disable path also sets the refused-by-user flag to true, whereas turning
                    // on sets it back to false.
                    Preferences.isSPinBiometricsEnabled.value = false
                    Preferences.isBioMetricAuthenticationRefusedByUser.value = true
                }
        }
    }
}
