/*
 * Shows a screen where the user edits a vehicle's display name and saves it. onCreateContentView
 * builds a Compose view that collects the view model's uiState and passes it to
 * RenameVehicleScreen, which draws the vehicle image, a name field and a save button. Each edit
 * goes to viewModel.updateVehicleName, so the field always shows the name held in the view model
 * rather than local state. Pressing save calls renameVehicle, which runs viewModel.saveVehicleName
 * behind a progress banner and leaves the screen on success. The view model is supplied through
 * newInstance.
 */
package uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyTextField
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForAppFragment
import uk.co.obtenix.mybentley.util.compose.onDispose
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.imageResource
import uk.co.obtenix.mybentley.vehicle.userFacingVehicleModel
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.viewmodel.RenameVehicleUIState
import uk.co.obtenix.mybentley.vehicledetails.renamevehicle.ui.viewmodel.RenameVehicleViewModel

class RenameVehicleFragment : ToolBarViewModelFragment<RenameVehicleViewModel>() {

    /**
     * Both strings are resolved once, when the instance is created, and the getters below return
     * them unchanged.
     */
    override val title: String = formatString(R.string.rename_vehicle_toolbar_title)
    override val titleText: String = formatString(R.string.rename_vehicle_title)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bentleyComposeViewForAppFragment(inflater) {
            // remember keeps one FocusRequester across recompositions, so the requester attached
            // to the text field is the same one LaunchedEffect focuses.
            val focusRequester = remember { FocusRequester() }
            val state by viewModel.uiState.collectAsState()

            // Keyed on Unit, this runs only once, when the content first enters composition, and
            // puts focus on the name field.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
            // Passes viewModel.resetVehicleName to onDispose, so the view model learns when this
            // content is torn down.
            onDispose {
                viewModel.resetVehicleName()
            }

            RenameVehicleScreen(
                state = state,
                focusRequester = focusRequester,
                onVehicleNameChange = { name -> viewModel.updateVehicleName(name) },
                vehicle = viewModel.vehicle
            )
        }
    }

    @Composable
    fun RenameVehicleScreen(
        state: RenameVehicleUIState,
        focusRequester: FocusRequester,
        onVehicleNameChange: (String) -> Unit,
        vehicle: Vehicle
    ) {
        // SpaceBetween keeps the image and field group at the top and the save button at the
        // bottom. navigationBarsPadding keeps the button clear of the system navigation bar.
        Column(
            modifier = Modifier
                .background(BentleyTheme.colors.background)
                .fillMaxSize()
                .padding(horizontal = Spacings.spacing16)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column {
                // The image has a null content description, so it is treated as decorative. It is
                // at least 220dp wide.
                Image(
                    painter = painterResource(vehicle.imageResource),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(vertical = Spacings.spacing16)
                        .defaultMinSize(minWidth = 220.dp)
                )
                // This is a controlled field. Its text only changes once uiState emits the name
                // sent through onVehicleNameChange. When the field is empty, the hint shows the
                // vehicle model. The Done key only hides the keyboard and does not save.
                BentleyTextField(
                    modifier = Modifier.focusRequester(focusRequester),
                    value = state.vehicleName,
                    onValueChange = { value ->
                        onVehicleNameChange(value)
                    },
                    hint = vehicle.bentleyVehicle.userFacingVehicleModel(),
                    maxLength = state.maxVehicleNameLength,
                    textStyle = BentleyTypography.h1.withTextAlign(TextAlign.Center),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = { hideKeyboardFromFragment() }
                    )
                )
            }
            // The button is enabled only when state.saveButtonEnabled is true. The click reads
            // state.vehicleName from the state captured at the latest composition.
            BentleyButton(
                text = composeString(R.string.rename_vehicle_save),
                onClick = {
                    renameVehicle(state.vehicleName)
                },
                modifier = Modifier
                    .padding(vertical = Spacings.spacing16)
                    .fillMaxWidth(),
                enabled = state.isSaveButtonEnabled
            )
        }
    }

    /**
     * Both messages are built before the request starts. The success text is formatted with the
     * name passed in, so saving "Weekend car" puts that name in the banner. saveVehicleName takes
     * no argument, so the saved value is whatever the view model holds, and vehicleName only feeds
     * the message. popBackStack runs only through handleSuccess.
     */
    fun renameVehicle(vehicleName: String) {
        val updatingVehicleNameMsg = formatString(R.string.rename_vehicle_in_progress)
        val vehicleNameUpdatedMsg = formatString(R.string.rename_vehicle_success, vehicleName)

        hideKeyboardFromFragment()
        launchRequestWithProgressAndBanner(
            progressText = updatingVehicleNameMsg,
            handleSuccess = {
                presentFeedback(vehicleNameUpdatedMsg)
                popBackStack()
            },
            failureTitle = formatString(R.string.rename_vehicle_failure_title),
            block = { viewModel.saveVehicleName() }
        )
    }

    companion object {
        /**
         * Creates the fragment and attaches the given view model through withViewModel, so
         * viewModel is set before the content view is built.
         */
        fun newInstance(viewModel: RenameVehicleViewModel): RenameVehicleFragment {
            return RenameVehicleFragment().withViewModel(viewModel)
        }
    }
}
