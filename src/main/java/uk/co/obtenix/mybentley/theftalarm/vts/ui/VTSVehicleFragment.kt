/*
 * Builds the vehicle details form for vehicle tracking registration and binds each input to the
 * VTSVehicleViewModel supplied by the base fragment. The model and color dropdowns are filled from
 * VTSVehicleInformation lists. A picked position is mapped back into that same list to write
 * values into the view model. The registration number field is bound to the view model, and its
 * hint follows the GB flag. The button hands off to the subclass through onConfirm.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import com.fullstory.FS
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationVehicleBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.theftalarm.vts.data.model.VTSVehicleInformation
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

abstract class VTSVehicleFragment : ToolBarViewModelFragment<VTSVehicleViewModel>() {

    /**
     * Assigned in onCreateContentView; because it is lateinit, reading it before then throws.
     */
    lateinit var binding: FragmentVtsRegistrationVehicleBinding

    private var enabled: Boolean = false

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVtsRegistrationVehicleBinding.inflate(inflater, container, false)

        val registrationInputView = binding.colourInput
        // Shows the localized name of the selected country and follows changes to the view model's
        // country selection.
        registrationInputView.bindText(viewLifecycleOwner, viewModel.countryNameBindable)

        // Models
        val modelAdapter = ArrayAdapter(
                getApplicationContext(),
                R.layout.dropdown_item,
                VTSVehicleInformation.models.map { vts -> vts.modelName }
        )
        val modelSelectionView = binding.modelSpinner
        modelSelectionView.setAdapter(modelAdapter)
        // Shows the saved model name as the starting text; if the view model starts with no model,
        // the field stays empty.
        if (viewModel.modelBindable.value != null) {
            modelSelectionView.setText(viewModel.modelBindable.value, false)
        }
        modelSelectionView.position.addLifecycleObserver(viewLifecycleOwner) {
            // The adapter rows were built from models in the same order, so the selected
            // position indexes straight into that list. One pick sets the model, body type and
            // category together.
            val selectedModel = VTSVehicleInformation.models[modelSelectionView.position.value]
            viewModel.modelBindable.value = selectedModel.modelName
            viewModel.bodyTypeBindable.value = selectedModel.bodyType
            viewModel.categoryBindable.value = selectedModel.categoryType
        }

        val colorAdapter = ArrayAdapter(
                getApplicationContext(),
                R.layout.dropdown_item,
                VTSVehicleInformation.colors.map { color -> color.userFacingString }
        )
        val colorSelectionView = binding.makeSpinner
        colorSelectionView.setAdapter(colorAdapter)

        // Colors
        viewModel.colorBindable.value?.let {
            // The view model holds the VehicleColor value, so the matching entry is looked up to
            // show its user-facing label. A color with no matching entry leaves the field empty.
            VTSVehicleInformation.colors.firstOrNull { model -> model.fwColor == it }?.let { color ->
                colorSelectionView.setText(color.userFacingString, false)
            }
        }
        colorSelectionView.dropDownAnchor
        colorSelectionView.position.addLifecycleObserver(viewLifecycleOwner) {
            val selectedColor = VTSVehicleInformation.colors[colorSelectionView.position.value]
            viewModel.colorBindable.value = selectedColor.fwColor
        }

        // Sets the hint now and again whenever the GB flag changes, so the hint always matches the
        // selected country.
        viewModel.isGbBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateHint()
        }

        // Plate number
        val registrationNumberInputView = binding.registrationInput
        registrationNumberInputView.bindEditText(viewLifecycleOwner, viewModel.registrationNumberBindable)

        val button = binding.button
        button.applySystemBarsPadding()
        button.setOnClickListener {
            onConfirm()
        }

        // Marks the four input views as unmasked for FullStory.
        listOf(
            binding.colourInput,
            binding.modelSpinner,
            binding.makeSpinner,
            binding.registrationInput
        ).forEach { FS.addClass(it, "fs-unmask") }

        return binding.root
    }

    /**
     * Called when the button is clicked; subclasses decide what to do with the filled-in view
     * model.
     */
    abstract fun onConfirm()

    /**
     * Returns false unless a subclass overrides it, since nothing in this class assigns enabled.
     */
    open fun isEnabled(): Boolean = enabled

    private fun updateHint() = binding.registrationInput.setHint(
        if (viewModel.isGbBindable.value)
            getString(R.string.vts_reg_vehicle_nb_hint_GB)
        else
            getString(R.string.vts_reg_vehicle_nb_hint)
    )

}
