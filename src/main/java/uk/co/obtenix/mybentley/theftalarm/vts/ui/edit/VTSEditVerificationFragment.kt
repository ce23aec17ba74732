/*
 * Completes the phone-number edit flow. After the inherited verification succeeds, it packs the
 * phone number and activation code from the view model into a RegistrationUser and sends a
 * RegistrationUpdate for the passed vehicle through changeRegistration. It then gives the returned
 * Registration to onUpdate. Both success and the end icon pop the back stack up to and including
 * the VTSEditPhoneFragment entry, so the whole edit flow closes at once.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.edit

import androidx.fragment.app.FragmentManager
import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumberAndActivationCode
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUpdate
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUser
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationVehicle
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.fragment.FragmentTagProvider
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVerificationFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.VTSRegistrationVerificationViewModel
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner

class VTSEditVerificationFragment : VTSVerificationFragment() {
	override val title: String = formatString(R.string.vtsEditVerificationTitle)
	override val titleText: String = formatString(R.string.vtsEditVerificationSubtitle)

	override fun onVerificationSucceeded() {
		// Both values are read from the view model at the moment verification succeeds; the number
		// comes from its nested phoneViewModel.
		val phoneNumberAndActivationCode = PhoneNumberAndActivationCode(
			phoneNumber = viewModel.phoneViewModel.phoneNumberBindable.value,
			activationCode = viewModel.codeBindable.value
		)

		val user = RegistrationUser(
			phoneNumberAndActivationCode = phoneNumberAndActivationCode
		)

		// Carries the vehicle as passed in plus the new user, with no security question fields
		// set.
		val registrationUpdate = RegistrationUpdate(
			mbbCountryCode = vehicle.vehicleCountryCode,
			vehicle = vehicle,
			user = user
		)

		hideKeyboardFromFragment()

		launchRequestWithProgressAndBanner(
			progressText = formatString(R.string.vtsUpdateProgressMessage),
			handleSuccess = { registration ->
				onUpdate(registration as Registration)

				// Return to the screen before the phone edit flow
				parentFragmentManager.popBackStack(
					FragmentTagProvider.getTagForClass(VTSEditPhoneFragment::class.java),
					FragmentManager.POP_BACK_STACK_INCLUSIVE
				)
			},
			failureTitle = formatString(R.string.vtsUpdateErrorTitle)
		) {
			// Here the VIN comes from viewModel.vin, not from vehicle.vin.
			BackendManager.bentleyConnector.changeRegistration(viewModel.vin, registrationUpdate)
		}
	}

	override fun onEndIconClick() {
		hideKeyboardFromFragment()
		// POP_BACK_STACK_INCLUSIVE removes the VTSEditPhoneFragment entry and everything above it,
		// so cancelling leaves the whole phone edit flow, just as success does.
		parentFragmentManager.popBackStack(
			FragmentTagProvider.getTagForClass(VTSEditPhoneFragment::class.java),
			FragmentManager.POP_BACK_STACK_INCLUSIVE
		)
	}

	companion object {
		fun newInstance(
			vehicle: RegistrationVehicle,
			viewModel: VTSRegistrationVerificationViewModel,
			onUpdate: (registration: Registration) -> Unit
		): VTSEditVerificationFragment = VTSEditVerificationFragment().apply {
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
