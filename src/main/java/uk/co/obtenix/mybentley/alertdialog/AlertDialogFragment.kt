/*
 * Shows an AlertDialogViewModel as an overlay screen: its title, message and image, and up to
 * three buttons. A button whose view model allows it dismisses the dialog before its own listener
 * runs; dismissing removes this fragment and tells the view model's dismiss listener which action
 * closed the dialog.
 */
package uk.co.obtenix.mybentley.alertdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import uk.co.obtenix.mybentley.alertdialog.domain.AutoDismissOnClickListener
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentAlertDialogBinding
import uk.co.obtenix.mybentley.util.kotlin.setVisible

/**
 * Reads the view model once, when the view is created, and copies each value into its view; the
 * hidden flags set visibility, so a hidden part keeps its text but is not shown. Every button is
 * bound the same way through bindButton, and each click goes through an AutoDismissOnClickListener
 * that holds this fragment. dismissWithAction is where each dismissal ends up. viewModel must be
 * set before onCreateView runs.
 */
open class AlertDialogFragment : AppViewModelFragment<AlertDialogViewModel>() {
    /**
     * The three buttons pass POSITIVE, NEUTRAL and NEGATIVE; the dismiss listener gets whatever
     * value dismissWithAction is called with.
     */
    enum class DismissAction { POSITIVE, NEUTRAL, NEGATIVE, BACK_PRESS }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAlertDialogBinding.inflate(inflater, container, false)
        // These are one-time assignments, so later changes to the model show only when the view is
        // created again.
        val model = viewModel
        binding.titleText.text = model.title
        binding.titleText.setVisible(!model.titleHidden)
        binding.messageText.text = model.message
        binding.messageText.setVisible(!model.messageHidden)
        binding.iconImage.setImageDrawable(model.image)
        binding.iconImage.setVisible(!model.imageHidden)
        bindButton(binding.positiveButton, model.positiveButtonTitle, model.isPositiveButtonHidden(),
            model.positiveButtonEnabled, model.positiveButtonOnClickListener,
            model.autoDismissEnabledForPositiveButton, DismissAction.POSITIVE)
        bindButton(binding.neutralButton, model.neutralButtonTitle, model.isNeutralButtonHidden(),
            model.neutralButtonEnabled, model.neutralButtonOnClickListener,
            model.autoDismissEnabledForNeutralButton, DismissAction.NEUTRAL)
        bindButton(binding.negativeButton, model.negativeButtonTitle, model.isNegativeButtonHidden(),
            model.negativeButtonEnabled, model.negativeButtonOnClickListener,
            model.autoDismissEnabledForNegativeButton, DismissAction.NEGATIVE)
        return binding.root
    }

    private fun bindButton(
        button: MaterialButton,
        title: String?,
        hidden: Boolean,
        enabled: Boolean,
        listener: View.OnClickListener?,
        autoDismiss: Boolean,
        action: DismissAction,
    ) {
        button.text = title
        button.setVisible(!hidden)
        button.isEnabled = enabled
        // The wrapper replaces any earlier click listener. The button's own listener is passed to
        // it unchanged, even when it is null.
        button.setOnClickListener(AutoDismissOnClickListener(this, listener, autoDismiss, action))
    }

    fun dismissWithAction(dismissAction: DismissAction) {
        // Only an attached fragment has a parentFragmentManager to remove it from.
        // commitAllowingStateLoss also works after the state is saved, where commit would throw.
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        // Runs even when the fragment was not attached, so each call notifies the listener.
        viewModel.dismissListener?.onDismiss(dismissAction)
    }
}
