/*
 * Builds the name-and-e-mail form of a VTS registration step: three text fields are bound to a
 * VTSNameViewModel, and the Next button hands off to subclasses through onNextClicked. The view
 * model's isLoading flag, which its startLoading and stopLoading set, decides the e-mail field's
 * error styling in updateEmailValidation. onCreateContentView must run before
 * updateEmailValidation, because it assigns both binding and defaultTextColor.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.name

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationNameBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import kotlin.properties.Delegates

abstract class VTSNameFragment :
    ToolBarViewModelFragment<VTSNameViewModel>() {
    private var defaultTextColor: Int by Delegates.notNull()
    lateinit var binding: FragmentVtsRegistrationNameBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVtsRegistrationNameBinding.inflate(
            inflater,
            container,
            false
        )

        // Captured before any error styling is applied, so that updateEmailValidation can restore
        // the field's original colour. Reading defaultTextColor before this line throws, because
        // of Delegates.notNull.
        defaultTextColor = binding.thirdInput.currentTextColor

        // Editing the e-mail clears a previously reported e-mail error
        viewModel.email.addLifecycleObserver(viewLifecycleOwner) {
            viewModel.stopLoading()
        }

        // The lambda reapplies the e-mail field's styling from the current isLoading value.
        viewModel.isLoading.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            updateEmailValidation()
        }

        // The three bound fields are gathered into one list so that FSAnalyticsHelpers.excludeViews
        // receives all of them together.
        val inputList = listOf(
            binding.firstInput.apply {
                bindEditText(viewLifecycleOwner, viewModel.firstName)
            },
            binding.secondInput.apply {
                bindEditText(viewLifecycleOwner, viewModel.lastName)
            },
            binding.thirdInput.apply {
                bindEditText(viewLifecycleOwner, viewModel.email)
            }
        )

        binding.button.apply {
            applySystemBarsPadding()
            setOnClickListener { onNextClicked() }

        }

        FSAnalyticsHelpers.excludeViews(inputList)

        return binding.root
    }

    abstract fun onNextClicked()

    /**
     * Example: isLoading true gives error-coloured text, an error-coloured background tint and a
     * visible error label. False restores defaultTextColor, sets the tint to null and hides the
     * label.
     */
    fun updateEmailValidation() {
        val isError = viewModel.isLoading.value
        val textColor: Int
        val tintColor: ColorStateList?

        if (isError) {
            textColor = color(R.color.error)
            tintColor = ColorStateList.valueOf(color(R.color.error))

        } else {
            textColor = defaultTextColor
            // A null tint list removes any tint that was set by an earlier error state.
            tintColor = null
        }

        binding.thirdInput.apply {
            setTextColor(textColor)
            backgroundTintList = tintColor
        }

        binding.fourthLabel.setVisible(isError)
    }

}
