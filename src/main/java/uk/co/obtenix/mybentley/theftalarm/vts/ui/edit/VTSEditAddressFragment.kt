/*
 * Reuses the address entry screen to edit the postal address of an existing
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
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class VTSEditAddressFragment : VTSAddressFragment() {
    override val title: String = localizedString(R.string.vts_edit_address_title)

    override val titleText: String = localizedString(R.string.vts_edit_address_subtitle)

    override val isFormDisplayed: Boolean = true

    /**
     * Used both to derive the registration id and as the vehicle part of the update, so it must be
     * set before submitUpdate runs.
     */
    lateinit var vehicle: RegistrationVehicle
    lateinit var onUpdate: (Registration) -> Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the step indicator is hidden here; the rest of the base layout stays visible.
        binding.secondLabel.visibility = View.GONE

        binding.button.apply {
            text = localizedString(R.string.vts_save)

            // The save button is enabled only while the view model's changedBindable is true, for as
            // long as the view lifecycle lasts.
            bindEnabled(viewLifecycleOwner, viewModel.changedBindable)
        }

        binding.button.text = localizedString(R.string.vts_save)
    }

    override fun onSave() {
        // Nothing is sent while the input is invalid; the else branch has the view model display
        // its validation errors instead.
        if (viewModel.showContinueBindable.value) {
            // First line followed by all further address lines
            val addressLines = listOf(viewModel.addressBindable.value, *viewModel.addressLinesBindable.value)
            val zipCode = viewModel.postcodeBindable.value
            val countryCode = viewModel.countryCodeBindable.value

            // For example, addressLine1 "1 High St" with additional lines ["Flat 2"] gives
            // addressLines ["1 High St", "Flat 2"]. The region is always sent as null.
            val user = RegistrationUser(
                addressLines = addressLines,
                zipCode = zipCode,
                city = viewModel.cityBindable.value,
                countryCode = countryCode,
            )

            // The id is derived from the vehicle through the registration view model's helper, so
            // the edit targets that vehicle's existing registration.
            val registrationId = vehicle.vehicleCountryCode
            val update = RegistrationUpdate(
                mbbCountryCode = registrationId,
                user = user,
                vehicle = vehicle,
            )

            hideKeyboardFromFragment()
            // The keyboard is hidden before the request starts. On success the Registration
            // returned by changeRegistration is handed to onUpdate, and then the screen navigates
            // back.
            launchRequestWithProgressAndBanner(
                localizedString(R.string.vts_request_in_progress),
                handleSuccess = { result ->
                    onUpdate(result as Registration)
                    popBackStack()
                },
                failureTitle = localizedString(R.string.vts_edit_request_error),
            ) {
                BackendManager.bentleyConnector.changeRegistration(
                    vehicle.vin,
                    update
                )
            }
        } else viewModel.showManualEntry()
    }

    /**
     * Leaves the editor without validating or sending anything.
     */
    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        popBackStack()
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
