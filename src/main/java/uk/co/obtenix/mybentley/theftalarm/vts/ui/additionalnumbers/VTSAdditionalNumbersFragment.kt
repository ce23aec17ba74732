/*
 * Edits two additional phone numbers, each made of a country prefix selector and a number input
 * bound both ways to fields of the view model. Choosing a country updates the prefix label and
 * re-pads the input so its text starts after the selector. Editing a number resets that number's
 * edited flag, and any change to either flag restyles both inputs. Subclasses implement
 * onSaveRequested, which both the remove dialog and the save dialog call on confirmation.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationAdditionalNumbersBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import kotlin.properties.Delegates

/**
 * Common fragment for displaying the VTS additional numbers screen.
 */
abstract class VTSAdditionalNumbersFragment : ToolBarViewModelFragment<VTSAdditionalNumbersViewModel>() {

    companion object {}

    /**
     * Reading this before it is assigned throws, so it is captured in onCreateContentView before
     * any observer that calls updateInputStyles is registered.
     */
    private var defaultTextColor by Delegates.notNull<Int>()

    /**
     * Passed to the country selection list when it is opened.
     */
    open val selectionEnabled: Boolean = false

    /**
     * The view binding for this fragment.
     */
    lateinit var binding: FragmentVtsRegistrationAdditionalNumbersBinding

    override fun onCreateContentView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = FragmentVtsRegistrationAdditionalNumbersBinding.inflate(inflater, container, false)

        // Captured from the freshly inflated input before any error colour is applied, so
        // updateInputStyles can restore the theme colour later.
        defaultTextColor = binding.firstInput.currentTextColor

        // Any change to the first number, typed or bound, asks the view model to reset its edited
        // flag; the firstEdited observer below then restyles the inputs.
        viewModel.firstNumber.phoneDigits.addLifecycleObserver(viewLifecycleOwner) {
            viewModel.resetFirstEdited()
        }

        viewModel.secondNumber.phoneDigits.addLifecycleObserver(viewLifecycleOwner) {
            viewModel.resetSecondEdited()
        }

        // Update the input styles whenever these flags change.
        viewModel.firstEdited.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateInputStyles()
        }

        viewModel.secondEdited.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateInputStyles()
        }

        // Re-rendered whenever selectedItem changes, so a phonePrefix of 44 shows as "+44".
        binding.firstLabel.bindText(viewLifecycleOwner, viewModel.firstNumber.selectedItemBindable) { _, _ ->
            "+${viewModel.firstNumber.selectedItemBindable.value.item.phonePrefix}"
        }

        binding.secondLabel.bindText(viewLifecycleOwner, viewModel.secondNumber.selectedItemBindable) { _, _ ->
            "+${viewModel.secondNumber.selectedItemBindable.value.item.phonePrefix}"
        }

        // The list works on firstNumber itself, so a choice made there updates selectedItem, which
        // refreshes the prefix label and the input padding.
        binding.firstRow.setOnClickListener {
            val listFragment =
                SelectableFilterListFragment.newInstance(viewModel.firstNumber, this.selectionEnabled)
            // Uses selectionEnabled as overridden by the concrete subclass, so each subclass
            // decides how the list is opened.
            pushFragment(listFragment, false)
        }

        binding.secondRow.setOnClickListener {
            val listFragment =
                SelectableFilterListFragment.newInstance(viewModel.secondNumber, this.selectionEnabled)
            pushFragment(listFragment, false)
        }

        binding.firstInput.bindEditText(viewLifecycleOwner, viewModel.firstNumber.phoneDigits)

        binding.secondInput.bindEditText(viewLifecycleOwner, viewModel.secondNumber.phoneDigits)

        // Adjust number input padding based on the width of the country selector.
        viewModel.firstNumber.selectedItemBindable.addLifecycleObserverNotifying(
                viewLifecycleOwner, true) {
            // The selector's width follows the prefix length, for example "+1" against "+971", so
            // the input padding is recomputed on every selection change.
            adjustCountryPadding(
                binding.firstRow,
                binding.firstInput
            )
        }

        viewModel.secondNumber.selectedItemBindable.addLifecycleObserverNotifying(
                viewLifecycleOwner, true) {
            adjustCountryPadding(
                binding.secondRow,
                binding.secondInput
            )
        }

        // Keeps the remove button clear of the system bars.
        binding.secondButton.applySystemBarsPadding()

        binding.secondButton.setOnClickListener {
            // Display removal dialog
            showRemoveDialog()
        }

        // Marks all four phone-related fields for masking by the analytics helper.
        FSAnalyticsHelpers.excludeViews(
            listOf(
                binding.firstInput,
                binding.secondInput,
                binding.firstLabel,
                binding.secondLabel
            )
        )

        return binding.root
    }

    /**
     * Invoked when the user confirms one of the dialogs of this screen.
     */
    abstract fun onSaveRequested()

    /**
     * Updates the styles of the number inputs, country labels and error labels based on the view model flags.
     */
    fun updateInputStyles() {
        // A true flag gives an error-coloured number, error-tinted input and country backgrounds,
        // and a visible error label. A false flag restores the captured text colour and a null
        // tint, which returns the background to its default tint.
        val firstEntered = viewModel.firstEdited.value
        val firstColour = when {
            firstEntered -> color(R.color.error)
            else -> defaultTextColor
        }
        val firstTint = when {
            firstEntered -> ColorStateList.valueOf(color(R.color.error))
            else -> null
        }
        binding.firstInput.setTextColor(firstColour)
        binding.firstInput.backgroundTintList = firstTint
        binding.firstLabel.backgroundTintList = firstTint
        binding.thirdLabel.setVisible(firstEntered)

        // Mirrors the first-number block so that each number is styled only by its own flag.
        val secondEntered = viewModel.secondEdited.value
        val secondColour = when {
            secondEntered -> color(R.color.error)
            else -> defaultTextColor
        }
        val secondTint = when {
            secondEntered -> ColorStateList.valueOf(color(R.color.error))
            else -> null
        }
        binding.secondInput.setTextColor(secondColour)
        binding.secondInput.backgroundTintList = secondTint
        binding.secondLabel.backgroundTintList = secondTint
        binding.fourthLabel.setVisible(secondEntered)
    }

    /**
     * Function to set input padding based on country selector width.
     */
    fun adjustCountryPadding(countrySelector: View, phoneInput: View) {
        // The width is reliable only after a finished layout with no pending request; before that
        // it may be zero or stale, so the padding step waits for the next layout pass.
        if (countrySelector.isLaidOut && countrySelector.isLayoutRequested.not()) {
            // Sets the start padding to the selector width plus a 10 dp gap. For example, a 180 px
            // selector at density 3 gives 180 + 30 = 210 px.
            phoneInput.setPadding(
                countrySelector.width + 10.dpToPx(getApplicationContext()),
                phoneInput.paddingTop,
                phoneInput.paddingEnd,
                phoneInput.paddingBottom
            )
        } else {
            countrySelector.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on its first call so it runs once. Without this, each prefix change
                    // would add another listener that re-pads on every later layout.
                    view.removeOnLayoutChangeListener(this)

                    phoneInput.setPadding(
                        countrySelector.width + 10.dpToPx(getApplicationContext()),
                        phoneInput.paddingTop,
                        phoneInput.paddingEnd,
                        phoneInput.paddingBottom
                    )
                }
            })
        }
    }

    /**
     * Shows a confirmation dialog; confirming it calls [onSaveRequested].
     */
    fun showRemoveDialog() {
        // Confirming removal calls the same onSaveRequested as the save dialog, so the subclass
        // decides what is saved.
        val removeNumberDialog = AlertDialogs.createConfirmDialog(
            this.formatString(R.string.vts_additional_numbers_remove_confirmation)
        ) {
            onSaveRequested()
        }
        this.showDialog(removeNumberDialog)
    }

    /**
     * Shows the dialog for confirming whether the user wants to save the changes.
     */
    fun showSaveDialog() {
        // Collect the numbers that are set
        val sequence: String
        val count: Int
        // Both numbers valid gives two lines and a count of 2. Only the first valid gives the
        // first number. In every other case the second number is used with a count of 1, whether
        // or not it is valid.
        if (viewModel.firstNumber.validBindable.value &&
            viewModel.secondNumber.validBindable.value) {
            sequence = viewModel.firstNumber.fullNumber.value +
                    "\n" +
                    viewModel.secondNumber.fullNumber.value
            count = 2
        } else if (viewModel.firstNumber.validBindable.value) {
            sequence = viewModel.firstNumber.fullNumber.value
            count = 1
        } else {
            sequence = viewModel.secondNumber.fullNumber.value
            count = 1
        }

        // Build the confirmation dialog
        val header = this.formatQuantity(R.plurals.vts_additional_numbers_confirm_title, count)
        val body = this.formatQuantity(R.plurals.vts_additional_numbers_confirm_message, count, sequence)
        val ok = this.formatString(R.string.ok)
        val cancel = this.formatString(R.string.cancel)
        // Cancel is on the left and has no handler. OK is on the right and is the only path that
        // saves.
        val confirmDialog = AlertDialogViewModel(
            title = header,
            message = body,
            negativeButtonTitle = cancel,
            positiveButtonTitle = ok,
            positiveButtonOnClickListener = {
                onSaveRequested()
            }
        )
        this.showDialog(confirmDialog)
    }
}
