/*
 * Reuses the address entry screen to edit the postal address and phone number of an existing
 * vehicle-tracking registration. The shared view model supplies the field values and their
 * validation. submitUpdate either asks the view model to show errors or builds a registration
 * update and sends it to the backend keyed by VIN. newInstance sets the vehicle, view model and
 * callback, which must all be in place before a submit. On success, the returned Registration goes
 * to the callback and the screen navigates back.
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
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.util.hideKeyboard
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class VTSEditAddressFragment : VTSAddressFragment() {
    override val title: String = localizedString(R.string.vts_edit_address_title)

    override val titleText: String = localizedString(R.string.vts_edit_address_subtitle)

    override val editMode: Boolean = true

    /**
     * Used both to derive the registration id and as the vehicle part of the update, so it must be
     * set before submitUpdate runs.
     */
    lateinit var vehicle: RegistrationVehicle
    lateinit var onUpdate: (Registration) -> Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the step indicator is hidden here; the rest of the base layout stays visible.
        binding.stepIndicator.visibility = View.GONE

        binding.saveButton.apply {
            text = localizedString(R.string.vts_save)

            // The save button is enabled only while the view model's isSaveEnabled is true, for as
            // long as the view lifecycle lasts.
            bindEnabled(viewLifecycleOwner, viewModel.isSaveEnabled)
        }

        binding.saveButton.text = localizedString(R.string.vts_save)
    }

    override fun submitUpdate() {
        // Nothing is sent while the input is invalid; the else branch has the view model display
        // its validation errors instead.
        if (viewModel.isInputValid()) {
            // First line followed by all further address lines
            val addressLines = listOf(viewModel.addressLine1.value, *viewModel.additionalAddressLines.value)
            val zipCode = viewModel.zipCode.value
            val countryCode = viewModel.countryCode.value
            val phoneNumber = viewModel.phoneNumber.value

            // For example, addressLine1 "1 High St" with additional lines ["Flat 2"] gives
            // addressLines ["1 High St", "Flat 2"]. The region is always sent as null.
            val user = RegistrationUser(
                addressLines = addressLines,
                zipCode = zipCode,
                countryCode = countryCode,
                region = null,
                phoneNumber = phoneNumber,
            )

            // The id is derived from the vehicle through the registration view model's helper, so
            // the edit targets that vehicle's existing registration.
            val registrationId = VTSRegistrationViewModel.registrationIdFor(vehicle)
            val update = RegistrationUpdate(
                registrationId = registrationId,
                user = user,
                vehicle = vehicle,
            )

            hideKeyboard()
            // The keyboard is hidden before the request starts. On success the Registration
            // returned by changeRegistration is handed to onUpdate, and then the screen navigates
            // back.
            launchRequestWithProgressAndBanner(
                localizedString(R.string.vts_request_in_progress),
                successMessage = localizedString(R.string.vts_update_success),
                onSuccess = { result ->
                    onUpdate(result)
                    navigateBack()
                },
            ) {
                BackendManager.instance.bentleyConnector.changeRegistration(
                    vehicle.vin,
                    update
                )
            }
        } else viewModel.showValidationErrors()
    }

    /**
     * Leaves the editor without validating or sending anything.
     */
    override fun onEndIconClick() {
        hideKeyboard()
        navigateBack()
    }

    companion object {
        fun newInstance(
            vehicle: RegistrationVehicle,
            viewModel: VTSAddressViewModel,
            onUpdate: (Registration) -> Unit,
        ): VTSEditAddressFragment = VTSEditAddressFragment().apply {
            this.vehicle = vehicle
            this.viewModel = viewModel
            this.onUpdate = onUpdate
        }
    }
}
