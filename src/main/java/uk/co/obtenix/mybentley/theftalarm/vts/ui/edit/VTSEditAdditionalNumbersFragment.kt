/*
 * Reuses the additional-numbers entry screen as an editor for an existing vehicle-tracking
 * registration. The shared view model holds the phone numbers and decides whether saving is
 * enabled; saving sends only that number list as the user part of a registration update. The step
 * controls are hidden and the edit buttons are shown instead. Create it through newInstance so the
 * vehicle, view model and update callback are set before any save. On success, the returned
 * Registration goes to the callback and the screen navigates back.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.edit

import android.os.Bundle
import android.view.View
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUpdate
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUser
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationVehicle
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class VTSEditAdditionalNumbersFragment : VTSAdditionalNumbersFragment() {
    override val title: String = localizedString(R.string.vts_edit_additional_numbers_title)

    override val titleText: String = localizedString(R.string.vts_edit_additional_numbers_subtitle)

    override val selectionEnabled: Boolean = true

    /**
     * Both must be assigned before onSaveRequested runs, because it reads them without any check;
     * newInstance assigns them together with the view model.
     */
    lateinit var vehicle: RegistrationVehicle
    lateinit var onUpdate: (Registration) -> Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the step-by-step registration controls and the next button, so this screen has no
        // following step and saving happens only through the edit button container.
        binding.fifthLabel.visibility = View.GONE
        binding.sixthLabel.visibility = View.GONE
        binding.firstButton.visibility = View.GONE
        binding.firstButton.visibility = View.VISIBLE

        binding.firstButton.apply {
            applySystemBarsPadding()

            // The button's enabled state follows the view model's hasChanges for as long as the
            // view lifecycle lasts.
            bindEnabled(viewLifecycleOwner, viewModel.hasChanges)

            text = localizedString(R.string.vts_save)
            setOnClickListener {
                // An empty list is checked first and opens the remove dialog before validity is
                // tested. An invalid non-empty list opens the save dialog, and only a valid
                // non-empty list is marked as edited.
                if (viewModel.numbers.value.isEmpty()) showRemoveDialog()
                else if (viewModel.isInvalid) showSaveDialog()
                else viewModel.markEdited()
            }
        }
    }

    override fun onSaveRequested() {
        // Only additionalPhoneNumbers is filled in, so the user part of the update carries just
        // the current number list.
        val user = RegistrationUser(
            additionalPhoneNumbers = viewModel.numbers.value.filterNotNull(),
        )

        val update = RegistrationUpdate(
            mbbCountryCode = vehicle.vehicleCountryCode,
            user = user,
            vehicle = vehicle,
        )

        hideKeyboardFromFragment()
        // The block calls changeRegistration keyed by the vehicle's VIN. On success the
        // Registration it returns is passed to onUpdate before the screen navigates back.
        launchRequestWithProgressAndBanner(
            localizedString(R.string.vts_request_in_progress),
            handleSuccess = { result ->
                onUpdate(result as Registration)
                popBackStack()
            },
            failureTitle = localizedString(R.string.vts_edit_request_error),
        ) {
            BackendManager.bentleyConnector.changeRegistration(vehicle.vin, update)
        }
    }

    /**
     * Leaves the editor without sending any request.
     */
    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        popBackStack()
    }

    companion object {
        fun newInstance(
            vehicle: RegistrationVehicle,
            viewModel: VTSAdditionalNumbersViewModel,
            onUpdate: (Registration) -> Unit,
        ): VTSEditAdditionalNumbersFragment = VTSEditAdditionalNumbersFragment().apply {
            this.vehicle = vehicle
            this.viewModel = viewModel
            this.onUpdate = onUpdate
        }
    }
}
