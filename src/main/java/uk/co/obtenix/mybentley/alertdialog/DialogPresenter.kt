/*
 * Turns a dialog view model into a fresh AppAlertDialogFragment and presents it with a fade
 * through FragmentPresenter, forwarding animated and userTriggered.
 */
package uk.co.obtenix.mybentley.alertdialog

import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.fragment.FragmentPresenter

/**
 * The common implementation of the DialogPresenter.
 * It will create an appropriate [AlertDialogFragment] instance and pass them over
 * to the [FragmentPresenter]
 */
class DialogPresenter(
    private val presenter: FragmentPresenter,
) : DialogPresenting {
    override fun showDialog(
        dialogViewModel: AlertDialogViewModel,
        animated: Boolean,
        userTriggered: Boolean,
    ) {
        AppAlertDialogFragment.newInstance(dialogViewModel)
            .let { presenter.presentFragmentWithFade(it, animated, userTriggered) }
    }

    /**
     * Looks the dialog up by class, so no reference to the shown instance is kept; with none
     * present, nothing happens.
     */
    override fun dismissDialog() {
        (presenter.getFragmentByClass(AppAlertDialogFragment::class.java))?.let {
            presenter.removeFragmentImmediately(it)
        }
    }
}
