/*
 * Shows an engine disclaimer whose accept button closes the screen and reports confirmation to the
 * view model, with an optional section showing the next timer date. The view model must be set, as
 * newInstance does, before the title or the view is built. The timer section is redrawn from
 * viewModel.nextTimer.
 */
package uk.co.obtenix.mybentley.disclaimer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bindables.addLifecycleObserverNotifying
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.FragmentEngineDisclaimerBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.util.kotlin.setVisible

class EngineDisclaimerFragment : ToolBarViewModelFragment<EngineDisclaimerViewModel>() {
    /**
     * Read from the view model on each access, so it follows the current value of disclaimerTitle.
     */
    override val titleText: String
        get() = viewModel.disclaimerTitle.value

    /**
     * Fixed resource text that is resolved once at construction, unlike titleText.
     */
    override val title: String = R.string.engine_disclaimer_toolbar_title.formatString()

    companion object {

        fun newInstance(
            viewModel: EngineDisclaimerViewModel,
        ): EngineDisclaimerFragment =
            EngineDisclaimerFragment().apply {
                this.viewModel = viewModel
            }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentEngineDisclaimerBinding.inflate(
            inflater,
            container,
            false
        )

        // Pops the fragment first, then runs confirmDisclaimer, which invokes the callback given
        // to the view model.
        binding.acceptButton.setOnClickListener {
            popBackStack()

            viewModel.confirmDisclaimer()
        }

        // Refresh the next timer section whenever the value changes while the view is alive
        val nextTimerData = viewModel.nextTimer
        nextTimerData.addLifecycleObserverNotifying(viewLifecycleOwner, true) { updateNextTimer(binding, inflater) }

        binding.acceptButton.applySystemBarsPadding()

        return binding.root
    }

    /**
     * A null timer hides the section and clears both texts; otherwise the heading gets the
     * context-formatted date and the title gets the numerical date-month-year form.
     */
    private fun updateNextTimer(
        binding: FragmentEngineDisclaimerBinding,
        inflater: LayoutInflater
    ) {
        binding.secondSection.setVisible(viewModel.nextTimer.value != null)

        val nextDateTime = viewModel.nextTimer.value

        if (nextDateTime != null) {
            binding.headingText.text = AppDateUtils.formatDate(inflater.context, nextDateTime)
            binding.titleText.text = AppDateUtils.formatDateTime(
                nextDateTime,
                AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR,
                true
            )
        } else {
            binding.headingText.text = null
            binding.titleText.text = null
        }
    }
}
