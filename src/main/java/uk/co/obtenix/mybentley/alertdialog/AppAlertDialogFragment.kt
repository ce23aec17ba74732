/*
 * Shows an AlertDialogFragment for a given view model and takes part in MainActivity's back
 * handling. It registers as a back-press listener in onResume and unregisters in onPause, so it
 * receives back presses only while resumed.
 */
package uk.co.obtenix.mybentley.alertdialog

import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.alertdialog.AlertDialogFragment.DismissAction
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.listener.OnBackPressedListener
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.util.showKeyboardFromFragment

class AppAlertDialogFragment : AlertDialogFragment(), OnBackPressedListener {

    companion object {
        /**
         * Create a new instance of an [AppAlertDialogFragment]
         *
         * @param alertDialogViewModel The dialog viewmodel to be displayed
         */
        fun newInstance(alertDialogViewModel: AlertDialogViewModel) =
            AppAlertDialogFragment().withViewModel(alertDialogViewModel)
    }

    fun registerBackPressListener() {
        (activity as? MainActivity)?.addBackPressedListener(this)
            ?: L.logWarn { "registerOnBackPressedListener(): Either activity null or no instance of MainActivity!" }
    }

    fun unregisterBackPressListener() {
        (activity as? MainActivity)?.removeBackPressedListener(this)
            ?: L.logWarn { "unregisterOnBackPressedListener(): Either activity null or no instance of MainActivity!" }
    }

    override fun onBackPressed(): Boolean {
        // Dismisses with BACK_PRESS only when no input is showing and the view model allows it.
        // Returning true in every case consumes the press, so back never passes beyond a visible
        // dialog.
        if (!viewModel.isInputVisible && viewModel.isDismissible) {
            dismissWithAction(DismissAction.BACK_PRESS)
        }

        return true
    }

    override fun onPause() {
        unregisterBackPressListener()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerBackPressListener()
        // Registration follows super.onResume and removal precedes super.onPause, which keeps the
        // listener within the resumed window. The keyboard is also requested on every resume.
        showKeyboardFromFragment()
    }
}
