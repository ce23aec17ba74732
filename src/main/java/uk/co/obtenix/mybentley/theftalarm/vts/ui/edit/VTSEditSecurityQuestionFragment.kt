/*
 * Lets the user change the security question and answer of an existing vehicle tracking
 * registration on the inherited question screen. After the user confirms an answer, it sends a
 * RegistrationUpdate through changeRegistration. On success it passes the returned Registration to
 * onUpdate and pops back. newInstance must set vehicle, viewModel and onUpdate before the fragment
 * is shown.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.edit

import android.os.Bundle
import android.view.View
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUpdate
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationVehicle
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionViewModel
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner

class VTSEditSecurityQuestionFragment : VTSSecurityQuestionFragment() {
	override val title: String = formatString(R.string.vtsEditSecurityQuestionTitle)
	override val titleText: String = formatString(R.string.vtsEditSecurityQuestionSubtitle)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.hintText.visibility = View.GONE
		binding.footerText.visibility = View.GONE

		binding.button.apply {
			// Confirm stays disabled until viewModel.answerChanged is true, and the binding is
			// tied to the view lifecycle.
			bindEnabled(viewLifecycleOwner, viewModel.answerChanged)
			text = formatString(R.string.vtsConfirmButtonText)
		}
	}

	override fun onEndIconClick() {
		hideKeyboardFromFragment()
		popBackStack()
	}

	override fun onRegistrationConfirmed() {
		val vehicle = vehicle

		// Combines the unchanged vehicle with the view model's current question code and answer,
		// and derives the country code from that same vehicle.
		val registrationUpdate = RegistrationUpdate(
			mbbCountryCode = vehicle.vehicleCountryCode,
			vehicle = vehicle,
			securityQuestionCode = viewModel.selectedQuestionCode.value, // Updated security question code
			securityQuestionAnswer = viewModel.securityAnswer.value // Updated security question answer
		)

		hideKeyboardFromFragment()

		launchRequestWithProgressAndBanner(
			progressText = formatString(R.string.vtsUpdateProgressMessage),
			handleSuccess = { registration ->
				onUpdate(registration as Registration)

				popBackStack()
			},
			failureTitle = formatString(R.string.vtsUpdateErrorTitle)
		) {
			// On success, onUpdate runs before popBackStack, so the caller receives the new
			// Registration before this screen closes.
			BackendManager.bentleyConnector.changeRegistration(vehicle.vin, registrationUpdate)
		}
	}

	companion object {
		fun newInstance(
			vehicle: RegistrationVehicle,
			viewModel: VTSSecurityQuestionViewModel,
			onUpdate: (registration: Registration) -> Unit
		): VTSEditSecurityQuestionFragment = VTSEditSecurityQuestionFragment().apply {
			this.vehicle = vehicle
			this.viewModel = viewModel
			this.onUpdate = onUpdate
		}
	}

	/**
	 * Set only by newInstance; reading it earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var vehicle: RegistrationVehicle

	lateinit var onUpdate: (registration: Registration) -> Unit
}
