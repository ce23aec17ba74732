/*
 * Shows the shared name/email form cut down to the first and last name fields and submits them as
 * a registration update for one vehicle. An instance must come from newInstance, because vehicle
 * and onUpdate are lateinit and are read when confirming. Confirming hides the keyboard and calls
 * changeRegistration through launchRequestWithProgressAndBanner. On success it gives the returned
 * Registration to onUpdate, then closes the screen.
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
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner

class VTSEditNameFragment : VTSNameFragment() {

    companion object {
        private const val VISIBILITY_GONE = View.GONE

        /**
         * Sets the fields on the instance itself rather than through arguments. Skipping this
         * factory leaves vehicle and onUpdate uninitialised.
         */
        fun newInstance(
            vehicle: RegistrationVehicle,
            viewModel: VTSNameViewModel,
            onUpdate: (Registration) -> Unit
        ): VTSEditNameFragment {
            val fragment = VTSEditNameFragment()
            fragment.vehicle = vehicle
            fragment.viewModel = viewModel
            fragment.onUpdate = onUpdate

            return fragment
        }
    }

    lateinit var vehicle: RegistrationVehicle
    /**
     * Invoked with the backend's resulting Registration just before popBackStack, so the caller
     * sees the update before this screen goes away.
     */
    lateinit var onUpdate: (Registration) -> Unit

    override val title = formatString(R.string.vts_edit_name_title)
    override val titleText = formatString(R.string.vts_edit_name_title_text)

    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        this.popBackStack()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the headline, email field, description and email verification icon, which leaves
        // the two name fields and the button visible.
        binding.firstLabel.visibility = VISIBILITY_GONE
        binding.thirdInput.visibility = VISIBILITY_GONE
        binding.secondLabel.visibility = VISIBILITY_GONE
        binding.thirdLabel.visibility = VISIBILITY_GONE

        val button = binding.button
        // Confirming is possible only while hasNameChanged is true, so an unchanged name cannot be
        // resubmitted.
        button.bindEnabled(viewLifecycleOwner, viewModel.hasNameChanged)
        button.text = formatString(R.string.vts_edit_confirm_button)
    }

    /**
     * Unlike the email editor, this applies no validity check: whatever the name fields hold is
     * sent.
     */
    override fun onNextClicked() {
        // Both names are read from the shared viewModel and no email is set, so the update carries
        // only the name change.
        val user = RegistrationUser(
            firstName = viewModel.firstName.value,
            lastName = viewModel.lastName.value
        )
        val updatedRegistration = RegistrationUpdate(
            mbbCountryCode = vehicle.vehicleCountryCode,
            user = user,
            vehicle = vehicle
        )

        hideKeyboardFromFragment()

        launchRequestWithProgressAndBanner(
            progressText = formatString(R.string.vts_edit_request_prompt),
            handleSuccess = { registration ->
                onUpdate(registration as Registration)
                this@VTSEditNameFragment.popBackStack()
            },
            failureTitle = formatString(R.string.vts_edit_request_error)
        ) {
            // The vehicle's vin selects the registration to change. Its result feeds onSuccess,
            // and failureTitle labels the failing case.
            BackendManager.bentleyConnector.changeRegistration(vehicle.vin, updatedRegistration)
        }
    }
}
