/*
 * Shows the shared name/email form cut down to the email field alone and sends the edited email to
 * the backend as a registration update for one vehicle. An instance must come from newInstance, so
 * that vehicle, viewModel and onUpdate are set before the view exists. Confirming builds a
 * RegistrationUpdate and runs changeRegistration behind a progress prompt. On success it passes
 * the returned Registration to onUpdate, then pops itself off the back stack.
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

class VTSEditEmailFragment : VTSNameFragment() {

    companion object {
        private const val VISIBILITY_GONE = View.GONE

        /**
         * Assigns the lateinit fields directly on the new fragment. Creating the fragment any
         * other way leaves vehicle and onUpdate unset, and onNextClicked would then throw
         * UninitializedPropertyAccessException.
         */
        fun newInstance(
            vehicle: RegistrationVehicle,
            viewModel: VTSNameViewModel,
            onUpdate: (Registration) -> Unit
        ): VTSEditEmailFragment {
            val fragment = VTSEditEmailFragment()
            fragment.vehicle = vehicle
            fragment.viewModel = viewModel
            fragment.onUpdate = onUpdate

            return fragment
        }
    }

    lateinit var vehicle: RegistrationVehicle
    /**
     * Receives the Registration returned by the backend, and is called before the fragment pops
     * itself.
     */
    lateinit var onUpdate: (Registration) -> Unit

    override val title = formatString(R.string.vts_edit_email_title)
    override val titleText = formatString(R.string.vts_edit_email_title_text)

    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        this.popBackStack()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated, so the inherited binding already exists. It hides the
        // headline, both name fields and the description, which leaves only the email field and
        // the button.
        binding.firstLabel.visibility = VISIBILITY_GONE
        binding.firstInput.visibility = VISIBILITY_GONE
        binding.secondInput.visibility = VISIBILITY_GONE
        binding.secondLabel.visibility = VISIBILITY_GONE

        val button = binding.button
        // The button is enabled only while hasEmailChanged holds. The binding is tied to
        // viewLifecycleOwner, so it ends with the view.
        button.bindEnabled(viewLifecycleOwner, viewModel.hasEmailChanged)
        button.text = formatString(R.string.vts_edit_confirm_button)
    }

    override fun onNextClicked() {
        // The request is sent only for a valid email. Otherwise no update is made and
        // viewModel.startLoading is called instead.
        if (viewModel.emailValidity.value) {
            // Only email is set on the user, so this update carries just the email. The country
            // code comes from the same vehicle.
            val user = RegistrationUser(email = viewModel.email.value)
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
                    this@VTSEditEmailFragment.popBackStack()
                },
                failureTitle = formatString(R.string.vts_edit_request_error)
            ) {
                // This block's result reaches onSuccess as registration. onUpdate and popBackStack
                // run only on that path, and failureTitle is the message given for the failing case.
                BackendManager.bentleyConnector.changeRegistration(vehicle.vin, updatedRegistration)
            }
        } else {
            viewModel.startLoading()
        }
    }
}
