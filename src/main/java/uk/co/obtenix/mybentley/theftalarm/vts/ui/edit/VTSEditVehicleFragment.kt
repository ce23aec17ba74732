/*
 * Lets the user edit the vehicle details of an existing tracking registration using the inherited
 * vehicle form. onViewCreated locks one view, hides another, strips the drawables from a third and
 * shows an info button that opens a message dialog. It also enables confirm only while the view
 * model reports changes. onConfirm rebuilds a RegistrationVehicle from the form values while
 * keeping the original VIN, wraps it in a RegistrationUpdate and sends it via changeRegistration.
 * On success it hands the new Registration to onUpdate and pops back.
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
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVehicleFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVehicleViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel.Companion.vehicleCountryCode
import uk.co.obtenix.mybentley.theftalarm.vts.ui.showMessageDialog
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner

class VTSEditVehicleFragment : VTSVehicleFragment() {
    override val title: String = formatString(R.string.vtsEditVehicleTitle)
    override val titleText: String = formatString(R.string.vtsEditVehicleSubtitle)

    private val isEditMode = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.hintText.visibility = View.GONE
        // Disabled and not focusable, so this view can't be edited or take focus here.
        binding.modelSpinner.apply {
            isEnabled = false
            isFocusable = false
        }
        // Passing null for all four sides removes every compound drawable from this view.
        binding.colourInput.setCompoundDrawables(null, null, null, null)
        binding.iconView.apply {
            visibility = View.VISIBLE
            setOnClickListener { showMessageDialog(R.string.vtsVehicleInfoMessage) }
        }
        binding.button.apply {
            // Confirm is enabled only while hasChangesBindable is true, so an unchanged form can't
            // be sent.
            bindEnabled(viewLifecycleOwner, viewModel.hasChangesBindable)
            text = formatString(R.string.vtsConfirmButtonText)
        }
    }

    override fun onEndIconClick() {
        hideKeyboardFromFragment()
        popBackStack()
    }

    override fun onConfirm() {
        // The VIN always comes from the vehicle passed to newInstance, never from the form, so the
        // same registration is addressed. registrationStateCode is sent as null, and the plate is trimmed,
        // so " AB12 CDE " becomes "AB12 CDE" with the inner space kept.
        val vehicle = RegistrationVehicle(
            vin = this.vehicle.vin,
            modelName = viewModel.modelBindable.value,
            registrationCountryCode = viewModel.countryCodeBindable.value,
            registrationStateCode = null,
            categoryType = viewModel.categoryBindable.value,
            bodyType = viewModel.bodyTypeBindable.value,
            colour = viewModel.colorBindable.value,
            licensePlate = viewModel.registrationNumberBindable.value.trim()
        )

        // The country code is derived from this rebuilt vehicle rather than from the original one.
        val registrationUpdate = RegistrationUpdate(
            mbbCountryCode = vehicle.vehicleCountryCode,
            vehicle = vehicle // Updated vehicle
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
            BackendManager.bentleyConnector.changeRegistration(vehicle.vin, registrationUpdate)
        }
    }

    companion object {
        fun newInstance(
            vehicle: RegistrationVehicle,
            viewModel: VTSVehicleViewModel,
            onUpdate: (registration: Registration) -> Unit
        ): VTSEditVehicleFragment = VTSEditVehicleFragment().apply {
            this.vehicle = vehicle
            this.viewModel = viewModel
            this.onUpdate = onUpdate
        }
    }

    /**
     * Set only by newInstance; onConfirm reads just its vin when rebuilding the vehicle.
     */
    lateinit var vehicle: RegistrationVehicle

    lateinit var onUpdate: (registration: Registration) -> Unit
}
