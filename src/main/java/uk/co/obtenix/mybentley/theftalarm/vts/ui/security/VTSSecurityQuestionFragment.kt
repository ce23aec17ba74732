/*
 * Builds the VTS registration screen where the user picks one security question from a list and
 * types an answer, both backed by bindables in VTSSecurityQuestionViewModel. The answer field is
 * bound to securityAnswer, and each list row writes its code through selectSecurityQuestion and
 * observes selectedQuestionCode to set its radio button, so only the matching row shows as
 * checked. Tapping the button opens a confirmation dialog quoting the current answer, and only its
 * positive button calls onRegistrationConfirmed, which subclasses supply. The view model must
 * exist before onCreateContentView runs, because the adapter reads its question list when it is
 * built.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.security

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestion
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationSecurityQuestionBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemVtsSecurityQuestionBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.EmojiExcludeFilter
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

/**
 * Fragment showing the security question list and the answer input for VTS registration.
 */
abstract class VTSSecurityQuestionFragment() : ToolBarViewModelFragment<VTSSecurityQuestionViewModel>() {

    /**
     * Binding used for access to view elements.
     */
    lateinit var binding: FragmentVtsRegistrationSecurityQuestionBinding

    /**
     * Caps the answer at 255 characters and applies EmojiExcludeFilter as well; both filters run
     * on every edit of the field, pasted text included.
     */
    private val answerFilters = arrayOf(
        InputFilter.LengthFilter(255),
        EmojiExcludeFilter()
    )

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVtsRegistrationSecurityQuestionBinding.inflate(inflater, container, false)
        binding.questionList.apply {
            layoutManager = LinearLayoutManager(
                inflater.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            // Tells RecyclerView that changes to the adapter's content never change the list's own
            // size, so it can skip re-measuring itself.
            setHasFixedSize(true)
            // Rows get the view's lifecycle owner, which is tied to the view created here rather
            // than to the fragment instance.
            adapter = SecurityQuestionAdapter(viewLifecycleOwner)
        }

        binding.answerInput.apply {
            filters = answerFilters
            // Ties the field to viewModel.securityAnswer, the same value that the confirm dialog
            // and the view model's derived flags read.
            bindEditText(viewLifecycleOwner, viewModel.securityAnswer)
        }

        binding.button.apply {
            applySystemBarsPadding()
            setOnClickListener { showConfirmDialog() }
        }
        // Both views that reveal the chosen question and the typed answer are passed to the
        // analytics masking helper.
        FSAnalyticsHelpers.excludeViews(
            listOf<View>(
                binding.questionList,
                binding.answerInput
            )
        )
        return binding.root
    }

    private fun showConfirmDialog() {
        // The message embeds the answer as it is when the button is tapped. No handler is given
        // for the negative button, so only the positive one leads to registration.
        val dialogViewModel = AlertDialogViewModel(
            title = formatString(R.string.vts_security_question_confirm_title),
            message = formatString(R.string.vts_security_question_confirm_message, viewModel.securityAnswer.value),
            negativeButtonTitle = formatString(R.string.dialog_button_negative),
            positiveButtonTitle = formatString(R.string.dialog_button_positive),
            positiveButtonOnClickListener = {
                onRegistrationConfirmed()
            }
        )
        showDialog(dialogViewModel)
    }

    /**
     * Subclasses decide what registration means; it is called only from the dialog's positive
     * button.
     */
    abstract fun onRegistrationConfirmed()

    /**
     * Recycler view adapter for the security question list.
     */
    inner class SecurityQuestionAdapter(private val parentLifecycleOwner: LifecycleOwner) :
        BindableAdapter<SecurityQuestion>() {

        // The list is taken from the view model once, when the adapter is constructed, and later
        // changes show only if items is reassigned.
        override var items: List<SecurityQuestion> =
            viewModel.securityQuestions

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindableAdapter.BindableViewHolder<SecurityQuestion> {
            val binding = LayoutListItemVtsSecurityQuestionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SecurityQuestionViewHolder(
                binding,
                parentLifecycleOwner
            )
        }

        inner class SecurityQuestionViewHolder(
            val binding: LayoutListItemVtsSecurityQuestionBinding,
            parentLifecycleOwner: LifecycleOwner
        ) : BindableAdapter.BindableViewHolder<SecurityQuestion>(
            binding.root,
            parentLifecycleOwner
        ) {
            override fun bindData(item: SecurityQuestion,
                                  editModeViewState: EditModeViewState<*>?) {
                super.bindData(item, editModeViewState)
                // A tap anywhere on the row is forwarded to the radio button, so the row and the
                // button share one click path.
                binding.container.setOnClickListener {
                    binding.securityQuestionRadio.performClick()
                }
                binding.securityQuestionRadio.setOnClickListener {
                    // Selecting a question also clears the typed answer in the view model.
                    viewModel.selectSecurityQuestion(item.code)
                }

                // The true argument asks for an immediate notification as well as later ones. A
                // row bound while a saved code such as "Q2" is selected therefore starts checked
                // only if its own code is "Q2".
                viewModel.selectedQuestionCode.addLifecycleObserverNotifying(
                    this,
                    true
                ) {
                    binding.securityQuestionRadio.isChecked =
                        item.code == viewModel.selectedQuestionCode.value
                }

                binding.securityQuestionText.bindText(
                    this,
                    viewModel.socLanguage
                ) { _, _ ->
                    // The question text is the translation for the current socLanguage and is
                    // re-bound whenever socLanguage changes.
                    item.translations.getValue(viewModel.socLanguage.value)
                }
            }
        }
    }

    companion object
}
